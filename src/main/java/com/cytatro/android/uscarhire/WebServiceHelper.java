package com.cytatro.android.uscarhire;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * The car hire web service calls, and what the screens share: the result filters, the location
 * list, the last search, the recent locations and small helpers.
 *
 * Each call POSTs its parameters as form fields (named after the parameters) to web_service_url
 * plus the call's name and returns the reply text: records joined by '^', fields by '|', text
 * fields XML-escaped, or one of the tokens the screens test for. "NO_NETWORK" means the service
 * could not be reached, "Error occured" that its reply could not be read. Calls block, so they run
 * off the UI thread.
 */
public class WebServiceHelper {

	public static final String NO_NETWORK = "NO_NETWORK";
	public static final String ERROR_OCCURED = "Error occured";

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 60000;

	// The results filters; these "All"/"Any" values mean no filter
	public static String mCarTypeFilter = "All car types";
	public static String mHireTypeFilter = "All hire types";
	public static String mSupplierFilter = "All suppliers";
	public static String mPassengersFilter = "Any number of passengers";
	public static String mDoorsFilter = "Any number of doors";
	public static String mTransmissionFilter = "Any transmission";
	public static String mSippFilter = "All Sipps";

	// The reviews shown: "" = all suppliers, "0" = all pickup locations
	public static String mSupplierCode = "";
	public static String mPuickupLocationID = "0";

	public static ArrayList<ItemLocationList> mLocationList = new ArrayList<ItemLocationList>();

	/**
	 * The last search: 0 licence, 1 currency, 2 pickup and 3 drop-off "dd/MM/yyyy HH:mm", 4 pickup
	 * and 5 drop-off location names, 6 age.
	 */
	public static ArrayList<String> quoteDetails = new ArrayList<String>(Arrays.asList("", "", "", "", "", "", ""));

	/** The recent location names, newest first, then an empty last element for the "clear" row. */
	public static ArrayList<String> recentLocations = new ArrayList<String>();

	private static final String[] PREF_QUOTE_DETAILS = {"quoteLicence", "quoteCurrency", "quotePickupDate",
			"quoteDropoffDate", "quotePickupLocation", "quoteDropoffLocation", "quoteAge"};
	private static final String PREF_RECENT_LOCATIONS = "recentLocations";
	private static final int MAX_RECENT_LOCATIONS = 5;

	// The service's hire type texts and the strings that replace them
	private static final String[] HIRE_TYPE_TEXTS = {
			"Fully Inclusive rate: all insurance, taxes, fees, additional drivers and the first tank of fuel are included",
			"Inclusive rate: collision damage waiver, taxes and airport fees are included",
			"Basic rate: insurance, taxes and fees are payable at the rental desk"};
	private static final int[] HIRE_TYPE_STRINGS = {R.string.web_service_hire_type_fully_inclusive,
			R.string.web_service_hire_type_inclusive, R.string.web_service_hire_type_basic};

	private static final String[] ENTITY_NAMES = {"amp", "lt", "gt", "quot", "apos", "nbsp", "pound", "euro", "copy", "reg"};
	private static final String[] ENTITY_CHARACTERS = {"&", "<", ">", "\"", "'", "\u00a0", "\u00a3", "\u20ac", "\u00a9", "\u00ae"};

	//**********************************************************************************************
	// Web service calls
	//**********************************************************************************************

	/**
	 * Rows tagged QUOTES, CARTYPES, SUPPLIERS, PASSENGERS, DOORS, TRANSMISSION and
	 * PEAKDATESMESSAGE; a reply token (NO_NETWORK, Error occured, NONE) is the only element.
	 */
	public static ArrayList<String> runQuote(Context context, String licence, String pickupLocationName,
			String pickupLocationID, String dropoffLocationID, String pickupDateTime, String dropoffDateTime,
			String hireType, String currency, String age, String language) {
		String reply = post(context, "runQuote", "licence", licence, "pickupLocationName", pickupLocationName,
				"pickupLocationID", pickupLocationID, "dropoffLocationID", dropoffLocationID,
				"pickupDateTime", pickupDateTime, "dropoffDateTime", dropoffDateTime, "hireType", hireType,
				"currency", currency, "age", age, "language", language);
		ArrayList<String> rows = new ArrayList<String>();
		if (reply.indexOf('|') < 0) {
			rows.add(reply);
		} else {
			rows.addAll(Arrays.asList(reply.split("\\^")));
		}
		return rows;
	}

	public static String getDetailsIncluded(Context context, String countryID, String hireType,
			String supplierCode, String bookingType, String usLocation, String inclusions) {
		return post(context, "getDetailsIncluded", "countryID", countryID, "hireType", hireType,
				"supplierCode", supplierCode, "bookingType", bookingType, "usLocation", usLocation,
				"inclusions", inclusions);
	}

	/** Records with no tag: address|openingHours|phoneNo|latitude|longitude|averageRating|reviewCount|locationHtml. */
	public static String getSupplierDetails(Context context, String supplierCode, String pickupLocationID) {
		return post(context, "getSupplierDetails", "supplierCode", supplierCode, "pickupLocationID", pickupLocationID);
	}

	/** "1" when saved. */
	public static String saveQuote(Context context, String emailAddress, String quoteID, String supplierCode,
			String carType, String hireType) {
		return post(context, "saveQuote", "emailAddress", emailAddress, "quoteID", quoteID,
				"supplierCode", supplierCode, "carType", carType, "hireType", hireType);
	}

	/** "YES" when sent. */
	public static String emailQuote(Context context, String source, String emailAddress, String quoteID,
			String supplierCode, String carType, String hireType, String country) {
		return post(context, "emailQuote", "source", source, "emailAddress", emailAddress, "quoteID", quoteID,
				"supplierCode", supplierCode, "carType", carType, "hireType", hireType, "country", country);
	}

	/** The saved quotes, then a last record for the "delete all" row; NO_RECORDS when none. */
	public static String getSavedQuotes(Context context, String deviceId, String emailAddress, String password,
			String clientAlias) {
		return post(context, "getSavedQuotes", "deviceId", deviceId, "emailAddress", emailAddress,
				"password", password, "clientAlias", clientAlias);
	}

	/** savedQuoteId "0" deletes them all; "1" when deleted. */
	public static String deleteSavedQuotes(Context context, String deviceId, String savedQuoteId) {
		return post(context, "deleteSavedQuotes", "deviceId", deviceId, "savedQuoteId", savedQuoteId);
	}

	/** "NONE|orderNumber|bookingRef|supplierRef" when booked, otherwise the error text first. */
	public static String bookCar(Context context, String countryCode, String bookingType, String supplierCode,
			String pickupLocationID, String dropoffLocationID, String pickupDateTime, String dropoffDateTime,
			String flightNumber, String carType, String carDescription, String hireType, String passengers,
			String rateQualifier, String age, String title, String firstName, String lastName, String emailAddress,
			String comments, String totalCharge, String totalNet, String currency, String dollarVendorRateID,
			String achExtras, String totalPrice, String eraPrice) {
		return post(context, "bookCar", "countryCode", countryCode, "bookingType", bookingType,
				"supplierCode", supplierCode, "pickupLocationID", pickupLocationID,
				"dropoffLocationID", dropoffLocationID, "pickupDateTime", pickupDateTime,
				"dropoffDateTime", dropoffDateTime, "flightNumber", flightNumber, "carType", carType,
				"carDescription", carDescription, "hireType", hireType, "passengers", passengers,
				"rateQualifier", rateQualifier, "age", age, "title", title, "firstName", firstName,
				"lastName", lastName, "emailAddress", emailAddress, "comments", comments,
				"totalCharge", totalCharge, "totalNet", totalNet, "currency", currency,
				"dollarVendorRateID", dollarVendorRateID, "achExtras", achExtras, "totalPrice", totalPrice,
				"eraPrice", eraPrice);
	}

	public static String getMyOrders(Context context, String clientUserName, String clientPassword, String clientAlias) {
		return post(context, "getMyOrders", "clientUserName", clientUserName, "clientPassword", clientPassword,
				"clientAlias", clientAlias);
	}

	/** The voucher's HTML, or NONE. */
	public static String getVoucher(Context context, String orderNumber) {
		return post(context, "getVoucher", "orderNumber", orderNumber);
	}

	/** "0" when not sent. */
	public static String sendVoucher(Context context, String orderNumber, String emailAddress) {
		return post(context, "sendVoucher", "orderNumber", orderNumber, "emailAddress", emailAddress);
	}

	/** "0" when not changed. */
	public static String updateEmail(Context context, String orderNumber, String currentEmail, String newEmail) {
		return post(context, "updateEmail", "orderNumber", orderNumber, "currentEmail", currentEmail,
				"newEmail", newEmail);
	}

	public static String getFAQCategories(Context context) {
		return post(context, "getFAQCategories");
	}

	/** NO_RESULTS when none. */
	public static String getFAQCategoryDetails(Context context, String categoryID) {
		return post(context, "getFAQCategoryDetails", "categoryID", categoryID);
	}

	/** NO_RESULTS when none. */
	public static String searchFAQ(Context context, String searchTerm) {
		return post(context, "searchFAQ", "searchTerm", searchTerm);
	}

	/**
	 * Newest first, for a supplier ("" = all) at a pickup location ("0" = all), matching the search
	 * term ("" = all); pageEnd "0" gives all, otherwise the up to 10 reviews before pageEnd.
	 * reserved is sent as given. NONE when nothing matches.
	 */
	public static String getReviews(Context context, String searchTerm, String reserved, String pageEnd,
			String supplierCode, String pickupLocationID) {
		return post(context, "getReviews", "searchTerm", searchTerm, "reserved", reserved, "pageEnd", pageEnd,
				"supplierCode", supplierCode, "pickupLocationID", pickupLocationID);
	}

	/** One record, ending with '^'. */
	public static String getReview(Context context, String reviewID) {
		return post(context, "getReview", "reviewID", reviewID);
	}

	public static String getLocationDetails(Context context, String locationName) {
		return post(context, "getLocationDetails", "locationName", locationName);
	}

	/** "LOGON|userId|firstName", or NONE when the email address or password is refused. */
	public static String logon(Context context, String emailAddress, String password) {
		return post(context, "logon", "emailAddress", emailAddress, "password", password);
	}

	/** Fields left empty come as "NONE"; NO_RECORDS when there is no such account. */
	public static String getUserDetails(Context context, String emailAddress) {
		return post(context, "getUserDetails", "emailAddress", emailAddress);
	}

	/** "SUCCESS", or the reason it failed. */
	public static String createAccount(Context context, String firstName, String lastName, String emailAddress,
			String password) {
		return post(context, "createAccount", "firstName", firstName, "lastName", lastName,
				"emailAddress", emailAddress, "password", password);
	}

	/** "SUCCESS" (a new password is emailed), or the reason it failed. */
	public static String resetPassword(Context context, String emailAddress) {
		return post(context, "resetPassword", "emailAddress", emailAddress);
	}

	/** "False" when refused. */
	public static String updateUserDetails(Context context, String currentEmail, String title, String firstName,
			String lastName, String newEmail, String age, String licenceCountry, String address1, String address2,
			String city, String state, String postcode) {
		return post(context, "updateUserDetails", "currentEmail", currentEmail, "title", title,
				"firstName", firstName, "lastName", lastName, "newEmail", newEmail, "age", age,
				"licenceCountry", licenceCountry, "address1", address1, "address2", address2, "city", city,
				"state", state, "postcode", postcode);
	}

	/** "SUCCESS", or the reason it failed. */
	public static String updateUserPassword(Context context, String emailAddress, String password,
			String confirmPassword) {
		return post(context, "updateUserPassword", "emailAddress", emailAddress, "password", password,
				"confirmPassword", confirmPassword);
	}

	/** "False" when there is no such account. */
	public static String deleteUserDetails(Context context, String emailAddress) {
		return post(context, "deleteUserDetails", "emailAddress", emailAddress);
	}

	/** POSTs the name/value pairs as a form to the service's call and returns the reply text. */
	private static String post(Context context, String call, String... namesAndValues) {
		HttpURLConnection connection = null;
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(namesAndValues[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1], "UTF-8"));
			}
			byte[] body = form.toString().getBytes("UTF-8");

			connection = (HttpURLConnection) new URL(context.getString(R.string.web_service_url) + call).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setFixedLengthStreamingMode(body.length);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try {
				connection.connect();
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			} catch (IOException e) {
				return NO_NETWORK;
			}

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return ERROR_OCCURED;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} catch (Exception e) {
			return ERROR_OCCURED;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	//**********************************************************************************************
	// Messages
	//**********************************************************************************************

	/** A modal message with an OK button. */
	public static void showDialog(Activity activity, LayoutInflater inflater, String message) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	public static void showToast(Context context, int duration, String message) {
		Toast.makeText(context, message, duration).show();
	}

	//**********************************************************************************************
	// Text
	//**********************************************************************************************

	/** Decodes the named and numeric (&#163; &#x20AC;) XML entities of the service's text; null gives "". */
	public static String translateSpecialXmlCharacters(String text) {
		if (text == null) {
			return "";
		}
		if (text.indexOf('&') < 0) {
			return text;
		}
		StringBuilder decoded = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			if (text.charAt(i) == '&') {
				int semicolon = text.indexOf(';', i);
				String character = semicolon > i + 1 && semicolon - i <= 10
						? decodeEntity(text.substring(i + 1, semicolon)) : null;
				if (character != null) {
					decoded.append(character);
					i = semicolon + 1;
					continue;
				}
			}
			decoded.append(text.charAt(i));
			i++;
		}
		return decoded.toString();
	}

	private static String decodeEntity(String entity) {
		if (entity.charAt(0) == '#') {
			try {
				boolean hex = entity.length() > 1 && (entity.charAt(1) == 'x' || entity.charAt(1) == 'X');
				return new String(Character.toChars(Integer.parseInt(entity.substring(hex ? 2 : 1), hex ? 16 : 10)));
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		for (int i = 0; i < ENTITY_NAMES.length; i++) {
			if (ENTITY_NAMES[i].equals(entity)) {
				return ENTITY_CHARACTERS[i];
			}
		}
		return null;
	}

	/** Swaps the service's English hire type texts for this app's strings. */
	public static String translateHireTypesText(Context context, String text) {
		if (text == null) {
			return "";
		}
		for (int i = 0; i < HIRE_TYPE_TEXTS.length; i++) {
			text = text.replace(HIRE_TYPE_TEXTS[i], context.getString(HIRE_TYPE_STRINGS[i]));
		}
		return text;
	}

	/** The symbol put before an amount: GBP £, USD $, EUR €, otherwise the code itself. */
	public static String formatCurrencySymbol(String currencyCode) {
		if (currencyCode == null) {
			return "";
		}
		if (currencyCode.equals("GBP")) {
			return "\u00a3";
		}
		if (currencyCode.equals("USD")) {
			return "$";
		}
		if (currencyCode.equals("EUR")) {
			return "\u20ac";
		}
		return currencyCode;
	}

	/** The style put before the service's HTML in a WebView. */
	public static String getCssForWebView() {
		return "<style>"
				+ "body{font-family:sans-serif;font-size:15px;line-height:1.4;color:#333333;margin:8px;}"
				+ "h2,h3,h4{color:#1565C0;margin:12px 0 4px 0;}"
				+ "p{margin:4px 0 8px 0;}"
				+ "ul{padding-left:20px;}"
				+ "table{border-collapse:collapse;}"
				+ "td{padding:2px 8px 2px 0;vertical-align:top;}"
				+ "a{color:#1565C0;}"
				+ "</style>";
	}

	public static boolean isEmailValid(String emailAddress) {
		return emailAddress != null && Patterns.EMAIL_ADDRESS.matcher(emailAddress.trim()).matches();
	}

	/** The app's versionName. */
	public static String getAppVersion(Context context) {
		try {
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return version == null ? "" : version;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getHourFromDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	//**********************************************************************************************
	// Locations
	//**********************************************************************************************

	/** Reads the "id|name" entries of R.array.location_array into mLocationList. */
	public static ArrayList<ItemLocationList> getLocationList(String[] locations) {
		ArrayList<ItemLocationList> list = new ArrayList<ItemLocationList>();
		for (String entry : locations) {
			int bar = entry.indexOf('|');
			if (bar > 0) {
				ItemLocationList location = new ItemLocationList();
				location.setLocationID(entry.substring(0, bar).trim());
				location.setLocationName(entry.substring(bar + 1).trim());
				list.add(location);
			}
		}
		mLocationList = list;
		return list;
	}

	/** The id of a location name of mLocationList, "0" when it is not there. */
	public static String getLocationIDForLocationName(String locationName) {
		for (ItemLocationList location : mLocationList) {
			if (location.getLocationName().equals(locationName)) {
				return location.getLocationID();
			}
		}
		return "0";
	}

	/** Loads recentLocations; when there are any, an empty last element stands for the "clear" row. */
	public static void getRecentLocations(Context context) {
		ArrayList<String> names = savedRecentLocations(context);
		if (names.size() > 0) {
			names.add("");
		}
		recentLocations = names;
	}

	public static void addNewLocationToRecentLocations(Context context, String locationName) {
		if (locationName == null || locationName.trim().length() == 0) {
			return;
		}
		ArrayList<String> names = savedRecentLocations(context);
		names.remove(locationName);
		names.add(0, locationName);
		while (names.size() > MAX_RECENT_LOCATIONS) {
			names.remove(names.size() - 1);
		}
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PREF_RECENT_LOCATIONS, TextUtils.join("|", names)).commit();
	}

	public static void deleteRecentLocations(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().remove(PREF_RECENT_LOCATIONS).commit();
		recentLocations = new ArrayList<String>();
	}

	private static ArrayList<String> savedRecentLocations(Context context) {
		ArrayList<String> names = new ArrayList<String>();
		String saved = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_RECENT_LOCATIONS, "");
		for (String name : saved.split("\\|")) {
			if (name.length() > 0) {
				names.add(name);
			}
		}
		return names;
	}

	//**********************************************************************************************
	// The last search
	//**********************************************************************************************

	/** Loads quoteDetails; with no saved search, pickup in 7 days and drop-off in 14, at 10:00, age 30. */
	public static void getQuoteDetails(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 10);
		calendar.set(Calendar.MINUTE, 0);
		calendar.add(Calendar.DATE, 7);
		String pickup = format.format(calendar.getTime());
		calendar.add(Calendar.DATE, 7);
		String dropoff = format.format(calendar.getTime());
		String[] defaults = {"", "", pickup, dropoff, "", "", "30"};
		for (int i = 0; i < PREF_QUOTE_DETAILS.length; i++) {
			quoteDetails.set(i, prefs.getString(PREF_QUOTE_DETAILS[i], defaults[i]));
		}
	}

	public static void saveQuoteDetails(Context context) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		for (int i = 0; i < PREF_QUOTE_DETAILS.length; i++) {
			editor.putString(PREF_QUOTE_DETAILS[i], quoteDetails.get(i));
		}
		editor.commit();
	}
}
