/*
 * Models one quote result as 51 string fields. They cover price, supplier, car features, policies,
 * badge icons, drop and mandatory charges, and hire-type text. Getters and setters pass values
 * through unchanged, so unset fields read null. The only derived value is getTotalPriceToDisplay:
 * it passes the display currency symbol through WebServiceHelper.translateSpecialXmlCharacters and
 * joins the result to the display total price.
 */
package com.cytatro.android.uscarhire;

import java.io.Serializable;

public class ItemQuoteResults implements Serializable {

    private String mUSLocation;
    private String mCurrency;
    /**
     * mTotalCharge, mTotalNet and mDisplayTotalPrice are separate strings, and none is computed
     * from another here. Only mDisplayTotalPrice feeds getTotalPriceToDisplay.
     */
    private String mTotalCharge;
    private String mBookingType;
    private String mRateQualifier;
    private String mTotalNet;
    private String mDollarVendorRateID;
    private String mACHExtras;
    private String mHireType;
    private String mCarImageUrl;
    /**
     * mQuoteID and mId are distinct fields with separate accessors, and neither is filled from the
     * other.
     */
    private String mQuoteID;
    private String mId;
    private String mSupplierCode;
    private String mSupplier;
    private String mCarType;
    /**
     * The display currency symbol is kept in its raw form and is translated only when
     * getTotalPriceToDisplay builds the price text. getDisplayCurrencySymbol therefore returns it
     * untranslated.
     */
    private String mDisplayCurrencySymbol;
    private String mDisplayTotalPrice;
    private String mClassName;
    private String mExampleCar;
    private String mLuggage;
    private String mPassengers;
    /**
     * Car features such as air conditioning, automatic, doors, luggage and passengers are strings
     * too. This class does no boolean or numeric parsing on them.
     */
    private String mAirCon;
    private String mAutomatic;
    private String mInclusions;
    private String mNarrative;
    private String mExcessPolicy;
    private String mFuelPolicy;
    /**
     * mTandCURL is kept as a plain string and is not checked or parsed as a URL.
     */
    private String mTandCURL;
    private String mDoors;
    private String mShortSipp;
    private String mPaymentNarrative;
    /**
     * mCountryID and mRating stay strings, so a rating is compared or shown as text unless a
     * caller parses it.
     */
    private String mCountryID;
    private String mRating;

    /**
     * Badge fields hold each icon as a string value. This class attaches no meaning to them and
     * renders nothing.
     */
    private String mBestValueIcon;
    private String mSaveTimeIcon;
    private String mUpgradeIcon;
    private String mLocationTypeIcon;
    private String mChoiceLocationIcon;
    /**
     * mEightWeeksNotice is grouped with the icon fields and, like them, is stored and returned
     * unchanged.
     */
    private String mEightWeeksNotice;

    /**
     * The drop charge and the mandatory costs each carry their own currency field instead of
     * sharing mCurrency or mDisplayCurrencySymbol. No total is formed from them or from the
     * estimated package cost here.
     */
    private String mERPPrice;
    private String mDropChargeNarrative;
    private String mDropChargeCurrency;
    private String mDropCharge;
    private String mEstimatedPackageCost;
    private String mEstimatedPackageCostSummary;
    private String mTotalMandatoryCurrency;
    private String mTotalMandatoryCosts;
    private String mPayableLocallySummary;

    /**
     * mExtras and mACHExtras are separate fields, and setting one does not change the other.
     */
    private String mExtras;
    /**
     * The short and long hire-type texts sit beside mHireType, and this class does not derive
     * either text from mHireType.
     */
    private String mHireTypeText;
    private String mHireTypeLongText;

    public String getEstimatedPackageCost() {
        return mEstimatedPackageCost;
    }

    public void setEstimatedPackageCost(String estimatedPackageCost) {
        mEstimatedPackageCost = estimatedPackageCost;
    }

    public String getTotalMandatoryCosts() {
        return mTotalMandatoryCosts;
    }

    public void setTotalMandatoryCosts(String totalMandatoryCosts) {
        mTotalMandatoryCosts = totalMandatoryCosts;
    }

    public String getTotalMandatoryCurrency() {
        return mTotalMandatoryCurrency;
    }

    public void setTotalMandatoryCurrency(String totalMandatoryCurrency) {
        mTotalMandatoryCurrency = totalMandatoryCurrency;
    }

    public String getEstimatedPackageCostSummary() {
        return mEstimatedPackageCostSummary;
    }

    public void setEstimatedPackageCostSummary(String estimatedPackageCostSummary) {
        mEstimatedPackageCostSummary = estimatedPackageCostSummary;
    }

    public String getPayableLocallySummary() {
        return mPayableLocallySummary;
    }

    public void setPayableLocallySummary(String payableLocallySummary) {
        mPayableLocallySummary = payableLocallySummary;
    }

    public String getRating() {
        return mRating;
    }

    public void setRating(String rating) {
        mRating = rating;
    }

    public String getCountryID() {
        return mCountryID;
    }

    public void setCountryID(String countryID) {
        mCountryID = countryID;
    }

    public String getDoors() {
        return mDoors;
    }

    public void setDoors(String doors) {
        mDoors = doors;
    }

    public String getInclusions() {
        return mInclusions;
    }

    public void setInclusions(String inclusions) {
        mInclusions = inclusions;
    }

    public String getExcessPolicy() {
        return mExcessPolicy;
    }

    public void setExcessPolicy(String excessPolicy) {
        mExcessPolicy = excessPolicy;
    }

    public String getFuelPolicy() {
        return mFuelPolicy;
    }

    public void setFuelPolicy(String fuelPolicy) {
        mFuelPolicy = fuelPolicy;
    }

    public String getTandCURL() {
        return mTandCURL;
    }

    public void setTandCURL(String tandCURL) {
        mTandCURL = tandCURL;
    }

    public String getUSLocation() {
        return mUSLocation;
    }

    public void setUSLocation(String USLocation) {
        mUSLocation = USLocation;
    }

    public String getHireTypeText() {
        return mHireTypeText;
    }

    public void setHireTypeText(String hireTypeText) {
        mHireTypeText = hireTypeText;
    }

    public String getHireTypeLongText() {
        return mHireTypeLongText;
    }

    public void setHireTypeLongText(String hireTypeLongText) {
        mHireTypeLongText = hireTypeLongText;
    }

    public String getShortSipp() {
        return mShortSipp;
    }

    /**
     * The parameter is spelled shortSIPP but it writes mShortSipp, the same field that
     * getShortSipp reads.
     */
    public void setShortSipp(String shortSIPP) {
        mShortSipp = shortSIPP;
    }

    public String getERPPrice() {
        return mERPPrice;
    }

    public void setERPPrice(String ERPPrice) {
        mERPPrice = ERPPrice;
    }

    public String getDropChargeNarrative() {
        return mDropChargeNarrative;
    }

    public void setDropChargeNarrative(String dropChargeNarrative) {
        mDropChargeNarrative = dropChargeNarrative;
    }

    public String getDropChargeCurrency() {
        return mDropChargeCurrency;
    }

    public void setDropChargeCurrency(String dropChargeCurrency) {
        mDropChargeCurrency = dropChargeCurrency;
    }

    public String getDropCharge() {
        return mDropCharge;
    }

    public void setDropCharge(String dropCharge) {
        mDropCharge = dropCharge;
    }

    public String getQuoteID() {
        return mQuoteID;
    }

    public void setQuoteID(String quoteID) {
        mQuoteID = quoteID;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getSupplierCode() {return mSupplierCode;}

    public void setSupplierCode(String supplierCode) {
        mSupplierCode = supplierCode;
    }

    public String getSupplier() {
        return mSupplier;
    }

    public void setSupplier(String supplier) {
        mSupplier = supplier;
    }

    public String getCarType() {
        return mCarType;
    }

    public void setCarType(String carType) {
        mCarType = carType;
    }

    public String getDisplayCurrencySymbol() {
        return mDisplayCurrencySymbol;
    }

    public void setDisplayCurrencySymbol(String displayCurrencySymbol) {
        mDisplayCurrencySymbol = displayCurrencySymbol;
    }

    public String getDisplayTotalPrice() {
        return mDisplayTotalPrice;
    }

    public void setDisplayTotalPrice(String displayTotalPrice) {
        mDisplayTotalPrice = displayTotalPrice;
    }

    public String getClassName() {
        return mClassName;
    }

    public void setClassName(String className) {
        mClassName = className;
    }

    public String getExampleCar() {
        return mExampleCar;
    }

    public void setExampleCar(String exampleCar) {
        mExampleCar = exampleCar;
    }

    public String getLuggage() {
        return mLuggage;
    }

    public void setLuggage(String luggage) {
        mLuggage = luggage;
    }

    public String getPassengers() {
        return mPassengers;
    }

    public void setPassengers(String passengers) {
        mPassengers = passengers;
    }

    public String getAirCon() {
        return mAirCon;
    }

    public void setAirCon(String airCon) {
        mAirCon = airCon;
    }

    public String getAutomatic() {
        return mAutomatic;
    }

    public void setAutomatic(String automatic) {
        mAutomatic = automatic;
    }

    public String getNarrative() {
        return mNarrative;
    }

    public void setNarrative(String narrative) {
        mNarrative = narrative;
    }


    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String currency) {
        mCurrency = currency;
    }

    public String getTotalCharge() {
        return mTotalCharge;
    }

    public void setTotalCharge(String totalCharge) {
        mTotalCharge = totalCharge;
    }

    public String getBestValueIcon() {
        return mBestValueIcon;
    }

    public void setBestValueIcon(String bestValueIcon) {
        mBestValueIcon = bestValueIcon;
    }

    public String getSaveTimeIcon() {
        return mSaveTimeIcon;
    }

    public void setSaveTimeIcon(String saveTimeIcon) {
        mSaveTimeIcon = saveTimeIcon;
    }

    public String getUpgradeIcon() {
        return mUpgradeIcon;
    }

    public void setUpgradeIcon(String upgradeIcon) {
        mUpgradeIcon = upgradeIcon;
    }

    public String getLocationTypeIcon() {
        return mLocationTypeIcon;
    }

    public void setLocationTypeIcon(String locationTypeIcon) {
        mLocationTypeIcon = locationTypeIcon;
    }

    public String getChoiceLocationIcon() {
        return mChoiceLocationIcon;
    }

    public void setChoiceLocationIcon(String choiceLocationIcon) {
        mChoiceLocationIcon = choiceLocationIcon;
    }

    public String getEightWeeksNotice() {
        return mEightWeeksNotice;
    }

    public void setEightWeeksNotice(String eightWeeksNotice) {
        mEightWeeksNotice = eightWeeksNotice;
    }

    public String getPaymentNarrative() {
        return mPaymentNarrative;
    }

    public void setPaymentNarrative(String paymentNarrative) {
        mPaymentNarrative = paymentNarrative;
    }

    public String getExtras() {
        return mExtras;
    }

    public void setExtras(String extras) {
        mExtras = extras;
    }

    public String getBookingType() {
        return mBookingType;
    }

    public void setBookingType(String bookingType) {
        mBookingType = bookingType;
    }

    public String getRateQualifier() {
        return mRateQualifier;
    }

    public void setRateQualifier(String rateQualifier) {
        mRateQualifier = rateQualifier;
    }

    public String getTotalNet() {
        return mTotalNet;
    }

    public void setTotalNet(String totalNet) {
        mTotalNet = totalNet;
    }

    public String getDollarVendorRateID() {
        return mDollarVendorRateID;
    }

    public void setDollarVendorRateID(String dollarVendorRateID) {
        mDollarVendorRateID = dollarVendorRateID;
    }

    public String getACHExtras() {
        return mACHExtras;
    }

    public void setACHExtras(String achExtras) {
        mACHExtras = achExtras;
    }

    public String getHireType() {
        return mHireType;
    }

    public void setHireType(String hireType) {
        mHireType = hireType;
    }

    public String getCarImageUrl() {
        return mCarImageUrl;
    }

    public void setCarImageUrl(String carImageUrl) {
        this.mCarImageUrl = carImageUrl;
    }

    /**
     * Builds the price label for this quote by putting the translated currency symbol in front of
     * the display total, with no space or separator. For example, a symbol that translates to $
     * and a price of 120.50 give $120.50.
     */
    public String getTotalPriceToDisplay() {

        // Java string concatenation turns a null mDisplayTotalPrice into the text null, so both
        // display fields need setting before this is called. The translation is applied only to
        // the symbol and never to the price.
        return WebServiceHelper.translateSpecialXmlCharacters(mDisplayCurrencySymbol) + mDisplayTotalPrice;

    }

}
