/*
 * Holds the outcome of a booking request as four independent strings: an error message next to the
 * order number, booking reference and supplier reference. Each setter stores its argument
 * unchanged, null included, and each getter returns it, so a field reads null until it is set.
 */
package com.cytatro.android.uscarhire;

import java.io.Serializable;

public class ItemBookingConfirmation implements Serializable {

    private String mErrorMessage;
    private String mOrderNumber;
    private String mBookingRef;
    private String mSupplierRef;

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getOrderNumber() {
        return mOrderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        mOrderNumber = orderNumber;
    }

    public String getBookingRef() {
        return mBookingRef;
    }

    public void setBookingRef(String bookingRef) {
        mBookingRef = bookingRef;
    }

    public String getSupplierRef() {
        return mSupplierRef;
    }

    public void setSupplierRef(String supplierRef) {
        mSupplierRef = supplierRef;
    }

}
