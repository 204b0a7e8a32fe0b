/*
 * Drives the app's booking screens end to end through the AppTestBase helpers. Each test starts
 * the main menu, usually logs on with the demo account, and chains the private helpers at the end
 * (quote, reserve, enterDriver, book, myBookings), each handing the screen it reached to the next.
 * Web replies are read with reply, which first waits out the progress dialog. Helpers whose screen
 * a test later turns return an ActivityController from nextScreen, because rotateDuringCall needs
 * one. The one piece of shared static state is RecordingPrintManager.job, which the printing test
 * clears before use.
 */
package com.cytatro.android.uscarhire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The booking jobs, from the main menu against the service stand-in. */
public class BookingTest extends AppTestBase {

	/**
	 * The demo account that the logOn helper is given in several tests, always with the password
	 * "demo123"; the logged-on driver's first name and email come from this account.
	 */
	private static final String DEMO = "demo@uscarhire.example";
	/**
	 * The full name the search text "LAX" resolves to, as shown for pick-up and drop-off.
	 */
	private static final String LAX = "Los Angeles International Airport (LAX)";

	@Test
	public void carQuotedAndBookedIsConfirmedThenListedWithItsDetailsAndVoucher() {
		MainMenuActivity menu = start(MainMenuActivity.class);
		// logOn returns the log-on screen, and waiting on its isFinishing holds the test until
		// log-on succeeds; a refusal shows an alert instead, and the wait times out.
		waitFor(logOn(menu, DEMO, "demo123")::isFinishing);
		OptionalExtrasActivity extras = quote(menu, null, "LAX", false);
		// Quote and search are read back from the extras the app put in the intent, so expected
		// values follow whatever the service quoted rather than fixed prices or dates.
		ItemQuoteResults quote = (ItemQuoteResults) extras.getIntent().getSerializableExtra("quoteResultsItem");
		ItemQuoteParameters search = (ItemQuoteParameters) extras.getIntent().getSerializableExtra("quoteParameters");
		String pickupDay = day(search.getPickupDate()), dropoffDay = day(search.getDropoffDate());
		// For a LAX quote the extra offered is the optional_extras_name_era one; once it is
		// checked, the reserve screen shows it as roadside assistance.
		assertEquals(extras.getString(R.string.optional_extras_name_era), text(extras, R.id.optional_extras_name));
		((CheckBox) extras.findViewById(R.id.optional_extras_price_add_question)).setChecked(true);
		click(extras, R.id.optional_extras_done_button);
		// nextScreen keeps the controller so this screen can be recreated later during the booking
		// call.
		ActivityController<ReserveVehicleActivity> screen = nextScreen(extras, ReserveVehicleActivity.class);
		ReserveVehicleActivity reserve = screen.get();
		assertEquals("Roadside Assistance included", text(reserve, R.id.reserve_vehicle_extras_1));
		// Sets only the title, last name, age and flight; the confirmation and details show "Dr
		// Sam Taylor" and the demo email, which come from the logged-on account.
		enterDriver(reserve, "Dr", "Taylor", "34", "BA283");

		click(reserve, R.id.reserve_vehicle_button);
		AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
		// No call is running yet, so the latest dialog is already the yes/no question, and reply
		// returns its text at once.
		assertEquals(reserve.getString(R.string.book_vehicle_are_you_sure), reply());
		// Turned while the booking is sent.
		ReserveVehicleActivity turned = rotateDuringCall(screen, () -> {
			// Pressing Yes starts the booking call on the paused executor, so the progress dialog
			// is still showing when rotateDuringCall checks it.
			sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		});
		// The confirmation is looked for on the recreated activity, the one alive when the
		// held-back call finishes.
		BookingConfirmationActivity confirmation = next(turned, BookingConfirmationActivity.class);
		assertEquals("2400101", text(confirmation, R.id.booking_confirmation_order_number));
		assertEquals("UCH2400101", text(confirmation, R.id.booking_confirmation_provider_ref));
		String supplierRef = text(confirmation, R.id.booking_confirmation_supplier_ref);
		// The supplier reference must be the quote's supplier code followed by exactly six digits,
		// so a code ABC matches "ABC123456".
		assertTrue(supplierRef, supplierRef.matches(quote.getSupplierCode() + "\\d{6}"));
		assertEquals(quote.getSupplier(), text(confirmation, R.id.order_details_supplier));
		assertEquals(LAX, text(confirmation, R.id.order_details_dropoff));
		// The pick-up day is followed by the 09:00 time chosen in quote.
		assertEquals(pickupDay + " 09:00", text(confirmation, R.id.order_details_pickup_dates));

		// Goes back through the main menu, which is still alive, to the third row.
		MyOrdersActivity orders = myBookings(menu);
		// Each test gets a fresh service, so this booking is the only order.
		assertEquals(1, orders.<ListView>findViewById(android.R.id.list).getAdapter().getCount());
		View row = orders.<ListView>findViewById(android.R.id.list).getChildAt(0);
		assertEquals("Order 2400101", text(row, R.id.my_orders_order_number));
		assertEquals(pickupDay + " to " + dropoffDay, text(row, R.id.my_orders_dates));

		clickRow(orders, 0);
		OrderDetailsActivity details = next(orders, OrderDetailsActivity.class);
		assertEquals("2400101", text(details, R.id.order_details_order_number));
		assertEquals("Dr Sam Taylor", text(details, R.id.order_details_name));
		assertEquals(DEMO, text(details, R.id.order_details_email));
		assertEquals("BA283", text(details, R.id.order_details_flight_number));
		assertEquals(LAX, text(details, R.id.order_details_pickup));
		// The drop-off line joins the day and the 17:00 time with " at ".
		assertEquals(dropoffDay + " at 17:00", text(details, R.id.order_details_dropoff_dates));
		// The price booked is the quote's and the roadside assistance chosen
		double price = amount(quote.getTotalCharge()) + amount(quote.getExtras());
		// "%,.2f" groups thousands, so a total of 1234.5 shows as "£1,234.50".
		assertEquals("\u00a3" + String.format("%,.2f", price), text(details, R.id.order_details_total_price));
		assertEquals("\u00a3" + String.format("%,.2f", price), text(details, R.id.order_details_total_paid));

		click(details, R.id.order_details_voucher_button);
		VoucherActivity voucher = next(details, VoucherActivity.class);
		// The voucher HTML is taken from the WebView's last loadDataWithBaseURL call, so no page
		// load has to run.
		String html = shadowOf(voucher.<WebView>findViewById(R.id.voucherWebView)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("2400101") && html.contains(supplierRef) && html.contains("Dr Sam Taylor"));
	}

	@Test
	public void excessRefundOutsideTheUsIsAddedAndRemovedFromTheBookingScreen() {
		MainMenuActivity menu = start(MainMenuActivity.class);
		waitFor(logOn(menu, DEMO, "demo123")::isFinishing);
		// Searches Cancun and books through the quote menu, covering the second path through
		// quote.
		OptionalExtrasActivity extras = quote(menu, null, "Cancun", true);
		ItemQuoteResults quote = (ItemQuoteResults) extras.getIntent().getSerializableExtra("quoteResultsItem");
		assertEquals(extras.getString(R.string.optional_extras_name_erp), text(extras, R.id.optional_extras_name));
		// Outside the US the extra offered is the excess refund, priced with the quote's ERP price
		// text.
		assertEquals("Excess Refund price: " + quote.getERPPrice(), text(extras, R.id.optional_extras_price_message));
		click(extras, R.id.optional_extras_done_button);
		ReserveVehicleActivity reserve = next(extras, ReserveVehicleActivity.class);
		assertEquals(View.GONE, reserve.findViewById(R.id.hire_type_panel).getVisibility());
		assertEquals(reserve.getString(R.string.reserve_vehicle_extras_2_1), text(reserve, R.id.reserve_vehicle_extras_2));

		click(reserve, R.id.reserve_vehicle_extras);
		// Changing extras opens a second extras screen; its box starts unchecked because none was
		// chosen earlier.
		OptionalExtrasActivity change = next(reserve, OptionalExtrasActivity.class);
		CheckBox add = change.findViewById(R.id.optional_extras_price_add_question);
		assertFalse(add.isChecked());
		add.setChecked(true);
		// Each toggle updates the reserve screen at once, before Done is pressed, which is why the
		// reserve screen is read while the change screen is open.
		assertEquals("Excess Refund included", text(reserve, R.id.reserve_vehicle_extras_1));
		add.setChecked(false);
		assertEquals(reserve.getString(R.string.reserve_vehicle_extras_2_1), text(reserve, R.id.reserve_vehicle_extras_2));
		add.setChecked(true);
		click(change, R.id.optional_extras_done_button);
		// A Done press on the screen opened from the reserve screen only finishes it, unlike the
		// first Done press, which started a reserve screen.
		assertTrue(change.isFinishing());
		assertNull(shadowOf(change).getNextStartedActivity());
		assertEquals(reserve.getString(R.string.reserve_vehicle_extras_2_2), text(reserve, R.id.reserve_vehicle_extras_2));

		// An empty flight number is accepted.
		enterDriver(reserve, "Mr", "Taylor", "40", "");
		book(reserve);
		MyOrdersActivity orders = myBookings(menu);
		clickRow(orders, 0);
		OrderDetailsActivity details = next(orders, OrderDetailsActivity.class);
		assertEquals("Cancun International Airport (CUN)", text(details, R.id.order_details_pickup));
		assertEquals(View.GONE, details.findViewById(R.id.order_details_product_panel).getVisibility());
	}

	@Test
	public void driverDetailsAreCheckedThenSavedForTheBooking() {
		MainMenuActivity menu = start(MainMenuActivity.class);
		// No log-on here, so the reserve screen starts without a driver.
		ReserveVehicleActivity reserve = reserve(quote(menu, null, "LAX", false));
		assertEquals(reserve.getString(R.string.reserve_vehicle_driver_2_1), text(reserve, R.id.reserve_vehicle_driver_2));
		click(reserve, R.id.reserve_vehicle_button);
		// Booking without a driver gives the error dialog instead of the yes/no question.
		assertEquals(reserve.getString(R.string.reserve_vehicle_error_message), reply());
		ShadowDialog.getLatestDialog().dismiss();

		click(reserve, R.id.reserve_vehicle_driver_details);
		DriverDetailsActivity driver = next(reserve, DriverDetailsActivity.class);
		// Each save shows the first failing check as a toast and keeps the screen open. The order
		// is: email empty, first name, last name, then email format, which is why
		// "ana.lopez.example" is caught only once both names are filled.
		saveExpecting(driver, R.string.driver_details_email_error);
		type(driver, R.id.driver_details_email, "ana.lopez.example");
		saveExpecting(driver, R.string.driver_details_first_name_error);
		type(driver, R.id.driver_details_first_name, "Ana");
		saveExpecting(driver, R.string.driver_details_last_name_error);
		type(driver, R.id.driver_details_last_name, "Lopez");
		saveExpecting(driver, R.string.driver_details_bad_email_error);
		type(driver, R.id.driver_details_email, "ana.lopez@mail.example");
		select(driver, R.id.driver_details_title, "Ms");
		select(driver, R.id.driver_details_age, "23");
		click(driver, R.id.driver_details_button);
		assertTrue(driver.isFinishing());
		assertEquals("Driver: Ms Ana Lopez, age 23", text(reserve, R.id.reserve_vehicle_driver_1));
		assertEquals(reserve.getString(R.string.reserve_vehicle_driver_2_2), text(reserve, R.id.reserve_vehicle_driver_2));
		// The driver's email is saved in the default shared preferences under "emailAddress".
		assertEquals("ana.lopez@mail.example", PreferenceManager.getDefaultSharedPreferences(app).getString("emailAddress", null));

		click(reserve, R.id.reserve_vehicle_driver_details);
		DriverDetailsActivity again = next(reserve, DriverDetailsActivity.class);
		assertEquals("Lopez", text(again, R.id.driver_details_last_name));
		// Reopening the driver screen fills it from the saved details.
		assertEquals("23", again.<Spinner>findViewById(R.id.driver_details_age).getSelectedItem().toString());
		// A driver entered by hand is enough; without log-on the booking still gets the first
		// order number.
		assertEquals("2400101", text(book(reserve), R.id.booking_confirmation_order_number));
	}

	@Test
	public void paymentOptionsShowTheQuotesFullAmountAndDeposit() {
		MainMenuActivity menu = start(MainMenuActivity.class);
		OptionalExtrasActivity extras = quote(menu, null, "LAX", false);
		ItemQuoteResults quote = (ItemQuoteResults) extras.getIntent().getSerializableExtra("quoteResultsItem");
		ReserveVehicleActivity reserve = reserve(extras);
		assertEquals("Total price: \u00a3" + quote.getTotalCharge(), text(reserve, R.id.reserve_vehicle_payment_1));
		assertEquals(reserve.getString(R.string.reserve_vehicle_payment_2_1), text(reserve, R.id.reserve_vehicle_payment_2));

		click(reserve, R.id.reserve_vehicle_payment_details);
		String html = paymentHtml(next(reserve, PaymentDetailsActivity.class));
		// The deposit is 20% of the total rounded to pence: 1234.56 × 0.2 = 246.912, × 100 =
		// 24691.2, rounded to 24691, giving 246.91.
		double deposit = Math.round(amount(quote.getTotalCharge()) * 0.2 * 100) / 100.0;
		// The full amount uses the quote's text unchanged, while the deposit is reformatted; the
		// space after "<p>" in option 2 is part of the page.
		assertTrue(html, html.contains("<h3>Option 1</h3><p>Full amount of \u00a3" + quote.getTotalCharge() + " is due now"));
		assertTrue(html, html.contains("<h3>Option 2</h3><p> Deposit of \u00a3" + String.format("%,.2f", deposit) + " is due now"));
		assertTrue(html, html.contains(reserve.getString(R.string.payment_details_notes_2))
				&& html.contains(reserve.getString(R.string.payment_details_notes_3)));
	}

	@Test
	public void usLicenceBookingPaysInOneGoAndHidesTheHireType() {
		MainMenuActivity menu = start(MainMenuActivity.class);
		waitFor(logOn(menu, DEMO, "demo123")::isFinishing);
		// A US licence gives a dollar price, one payment and no product label.
		ReserveVehicleActivity reserve = reserve(quote(menu, "United States", "LAX", false));
		assertEquals(View.INVISIBLE, reserve.findViewById(R.id.order_details_product_label).getVisibility());
		assertTrue(text(reserve, R.id.reserve_vehicle_payment_2).matches("Full amount of \\$[0-9,.]+ is due now Tap here.*"));
		click(reserve, R.id.reserve_vehicle_payment_details);
		String html = paymentHtml(next(reserve, PaymentDetailsActivity.class));
		// Only one "Payment" heading, with no options and the first set of notes.
		assertTrue(html, html.contains("<h3>Payment</h3>") && !html.contains("Option")
				&& html.contains(reserve.getString(R.string.payment_details_notes_1)));

		enterDriver(reserve, "Mr", "Taylor", "40", "");
		BookingConfirmationActivity confirmation = book(reserve);
		assertEquals(View.INVISIBLE, confirmation.findViewById(R.id.order_details_product_label).getVisibility());
		MyOrdersActivity orders = myBookings(menu);
		clickRow(orders, 0);
		OrderDetailsActivity details = next(orders, OrderDetailsActivity.class);
		assertEquals(View.VISIBLE, details.findViewById(R.id.order_details_product_panel).getVisibility());
		assertEquals(View.INVISIBLE, details.findViewById(R.id.order_details_product_label).getVisibility());
		// On the details screen the product panel stays visible while its label and value are
		// invisible.
		assertEquals(View.INVISIBLE, details.findViewById(R.id.order_details_product).getVisibility());
	}

	@Test
	public void bookingIsCancelledRefusedByTheServiceOrFailsWithoutNetwork() throws Exception {
		MainMenuActivity menu = start(MainMenuActivity.class);
		waitFor(logOn(menu, DEMO, "demo123")::isFinishing);
		ReserveVehicleActivity reserve = reserve(quote(menu, null, "LAX", false));
		// A single-space last name gets past the driver screen, but the service refuses the
		// booking with the message checked below.
		enterDriver(reserve, "Mr", " ", "40", "");
		click(reserve, R.id.reserve_vehicle_button);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(reserve).getNextStartedActivity());

		click(reserve, R.id.reserve_vehicle_button);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Please give the driver's first name, last name and a valid email address.", reply());
		assertNull(shadowOf(reserve).getNextStartedActivity());

		// With the service stopped the call fails, and the app shows no_network.
		service.stop();
		click(reserve, R.id.reserve_vehicle_button);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(reserve.getString(R.string.no_network), reply());

		// A refusal that gives no order number or references
		replyWith("The card was declined.|||");
		// Only the text before the first bar is shown as the message.
		click(reserve, R.id.reserve_vehicle_button);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("The card was declined.", reply());
	}

	@Test
	public void myBookingsWithNoneSaysSoAndNeedsTheNetwork() {
		MainMenuActivity menu = start(MainMenuActivity.class);
		waitFor(logOn(menu, DEMO, "demo123")::isFinishing);
		MyOrdersActivity orders = myBookings(menu);
		assertEquals(0, orders.<ListView>findViewById(android.R.id.list).getAdapter().getCount());
		TextView empty = orders.findViewById(android.R.id.empty);
		// The list's empty view carries the no-orders text.
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(orders.getString(R.string.my_orders_no_orders), empty.getText().toString());

		service.stop();
		// Row 2 is My bookings; without the service it shows no_network instead of opening the
		// list.
		clickRow(menu, 2);
		assertEquals(menu.getString(R.string.no_network), reply());
	}

	@Test
	@Config(shadows = {LoadingWebView.class, RecordingPrintManager.class})
	public void voucherIsEmailedToACheckedAddressAndPrinted() {
		// Both shadows from this class are on: pages finish loading, so the voucher can print, and
		// print jobs are recorded.
		ActivityController<VoucherActivity> screen = voucher(bookedOrder(start(MainMenuActivity.class)));
		VoucherActivity voucher = screen.get();
		shadowOf(voucher).clickMenuItem(R.id.menu_item_voucher_email);
		AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
		// The popup header starts with a space.
		assertEquals(" " + voucher.getString(R.string.send_voucher_header), text(popup, R.id.email_popup_header));
		popup.<EditText>findViewById(R.id.email_popup_email_address).setText("sam.taylor@");
		popup.findViewById(R.id.email_popup_alert_dialog_ok_button).performClick();
		assertEquals(voucher.getString(R.string.send_voucher_invalid_email_address), ShadowToast.getTextOfLatestToast());
		// A bad address gives a toast and leaves the popup open for another try.
		assertTrue(popup.isShowing());
		popup.<EditText>findViewById(R.id.email_popup_email_address).setText("sam.taylor@mail.example");
		// Turned while the voucher is sent.
		VoucherActivity turned = rotateDuringCall(screen, () -> popup.findViewById(R.id.email_popup_alert_dialog_ok_button).performClick());
		// The reply is read after the rotation, from the dialog the recreated screen shows.
		assertEquals(voucher.getString(R.string.send_voucher_success), reply());

		// job is static, so it is cleared first; the wait then sees only this print.
		RecordingPrintManager.job = null;
		shadowOf(turned).clickMenuItem(R.id.menu_item_voucher_print);
		// Printing follows the page load, so the job name is awaited rather than read at once.
		waitFor(() -> RecordingPrintManager.job != null);
		assertEquals("US Car Hire Document", RecordingPrintManager.job);
	}

	@Test
	public void bookingEmailIsChangedToACheckedAddress() {
		MainMenuActivity menu = start(MainMenuActivity.class);
		ActivityController<OrderDetailsActivity> screen = bookedOrderScreen(menu);
		OrderDetailsActivity details = screen.get();
		click(details, R.id.order_details_update_email_button);
		AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText email = popup.findViewById(R.id.email_popup_email_address);
		// The popup starts with the booking's current email.
		assertEquals(DEMO, email.getText().toString());
		email.setText("sam at mail");
		popup.findViewById(R.id.email_popup_alert_dialog_ok_button).performClick();
		assertEquals(details.getString(R.string.send_voucher_invalid_email_address), ShadowToast.getTextOfLatestToast());
		email.setText("sam.taylor@mail.example");
		// Turned while the change is sent.
		rotateDuringCall(screen, () -> popup.findViewById(R.id.email_popup_alert_dialog_ok_button).performClick());
		assertEquals(details.getString(R.string.update_email_success), reply());

		MyOrdersActivity orders = myBookings(menu);
		clickRow(orders, 0);
		OrderDetailsActivity changed = next(orders, OrderDetailsActivity.class);
		// A fresh details screen from the list shows the new address, which proves the service
		// stored it.
		assertEquals("sam.taylor@mail.example", text(changed, R.id.order_details_email));
	}

	@Test
	public void companyIsEmailedAboutTheBookingThroughAMailChooser() {
		OrderDetailsActivity details = bookedOrder(start(MainMenuActivity.class));
		click(details, R.id.order_details_email_us_button);
		Intent chooser = shadowOf(details).getNextStartedActivity();
		// Email us goes through a chooser wrapping a SENDTO mailto intent whose subject carries
		// the order number.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(details.getString(R.string.send_email), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("info@rentals.example", mail.getData().getSchemeSpecificPart());
		assertEquals("Vehicle Rental Order (Ref: 2400101)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void orderScreensNeedTheNetwork() {
		OrderDetailsActivity details = bookedOrder(start(MainMenuActivity.class));
		click(details, R.id.order_details_voucher_button);
		// The voucher is opened while the service runs; it stays open for the email check after
		// the service stops.
		VoucherActivity voucher = next(details, VoucherActivity.class);
		service.stop();
		click(details, R.id.order_details_voucher_button);
		assertEquals(details.getString(R.string.no_network), reply());
		ShadowDialog.getLatestDialog().dismiss();

		shadowOf(voucher).clickMenuItem(R.id.menu_item_voucher_email);
		AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
		popup.<EditText>findViewById(R.id.email_popup_email_address).setText("sam.taylor@mail.example");
		popup.findViewById(R.id.email_popup_alert_dialog_ok_button).performClick();
		assertEquals(voucher.getString(R.string.no_network), reply());

		click(details, R.id.order_details_update_email_button);
		AlertDialog change = (AlertDialog) ShadowDialog.getLatestDialog();
		change.<EditText>findViewById(R.id.email_popup_email_address).setText("sam.taylor@mail.example");
		change.findViewById(R.id.email_popup_alert_dialog_ok_button).performClick();
		assertEquals(details.getString(R.string.no_network), reply());
	}

	// ---------------------------------------------------------------------------------------------

	/** Finishes loading every WebView's page, as a device does (the voucher prints when loaded). */
	@Implements(WebView.class)
	public static class LoadingWebView extends ShadowWebView {
		public LoadingWebView() {
			performSuccessfulPageLoadClientCallbacks();
		}
	}

	/** Keeps the name of the job sent to the print framework. */
	@Implements(PrintManager.class)
	public static class RecordingPrintManager {
		/**
		 * Static, so the test can read it without the shadow instance; print sets it.
		 */
		static String job;

		@Implementation
		protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
			// Records the name and returns no job; the print framework itself is not run.
			job = name;
			return null;
		}
	}

	/**
	 * Gets quotes for a hire from a week on, 09:00 to 17:00, at the location found by the search
	 * text, and books the cheapest by its row's Book button or the quote menu's.
	 */
	private OptionalExtrasActivity quote(MainMenuActivity menu, String licence, String place, boolean fromQuoteMenu) {
		// Row 0 of the main menu opens the quote screen.
		clickRow(menu, 0);
		GetQuoteActivity getQuote = next(menu, GetQuoteActivity.class);
		// A null licence leaves the spinner's default choice.
		if (licence != null) {
			select(getQuote, R.id.get_quote_licence, licence);
		}
		select(getQuote, R.id.get_quote_pickup_time, "09:00");
		select(getQuote, R.id.get_quote_dropoff_time, "17:00");
		// Pick-up and drop-off both search the same place.
		for (int id : new int[] {R.id.get_quote_pickup, R.id.get_quote_dropoff}) {
			click(getQuote, id);
			LocationSearchActivity search = next(getQuote, LocationSearchActivity.class);
			type(search, R.id.textToSearch, place);
			ListView places = search.findViewById(android.R.id.list);
			// Waits for exactly one match, so row 0 is the place sought; a search with none or
			// several matches times out.
			waitFor(() -> places.getAdapter().getCount() == 1);
			clickRow(search, 0);
		}
		click(getQuote, R.id.get_quote_button);
		QuoteResultsActivity results = next(getQuote, QuoteResultsActivity.class);
		if (fromQuoteMenu) {
			clickRow(results, 0);
			QuoteDetailsMenuActivity quoteMenu = next(results, QuoteDetailsMenuActivity.class);
			click(quoteMenu, R.id.book_car_button);
			return next(quoteMenu, OptionalExtrasActivity.class);
		}
		ListView list = results.findViewById(android.R.id.list);
		shadowOf(list).populateItems();
		// Clicks the Book button inside row 0 rather than the row itself, which is the quote-menu
		// path.
		list.getChildAt(0).findViewById(R.id.quote_results_book_button).performClick();
		return next(results, OptionalExtrasActivity.class);
	}

	private ReserveVehicleActivity reserve(OptionalExtrasActivity extras) {
		// Leaves the extras unchanged.
		click(extras, R.id.optional_extras_done_button);
		return next(extras, ReserveVehicleActivity.class);
	}

	/** Completes the logged-on driver's details on the driver screen. */
	private void enterDriver(ReserveVehicleActivity reserve, String title, String lastName, String age, String flight) {
		click(reserve, R.id.reserve_vehicle_driver_details);
		DriverDetailsActivity driver = next(reserve, DriverDetailsActivity.class);
		select(driver, R.id.driver_details_title, title);
		type(driver, R.id.driver_details_last_name, lastName);
		select(driver, R.id.driver_details_age, age);
		type(driver, R.id.driver_details_flight_num, flight);
		click(driver, R.id.driver_details_button);
		// Finishing shows that every check on the driver screen passed.
		assertTrue(driver.isFinishing());
	}

	private void saveExpecting(DriverDetailsActivity driver, int message) {
		click(driver, R.id.driver_details_button);
		assertEquals(driver.getString(message), ShadowToast.getTextOfLatestToast());
		// A failed save must leave the screen open.
		assertFalse(driver.isFinishing());
	}

	/** Taps Book now and Yes, and opens the confirmation. */
	private BookingConfirmationActivity book(ReserveVehicleActivity reserve) {
		click(reserve, R.id.reserve_vehicle_button);
		AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
		// The yes/no question shows at once, so reply returns its text without waiting.
		assertEquals(reserve.getString(R.string.book_vehicle_are_you_sure), reply());
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return next(reserve, BookingConfirmationActivity.class);
	}

	private MyOrdersActivity myBookings(MainMenuActivity menu) {
		clickRow(menu, 2);
		MyOrdersActivity orders = next(menu, MyOrdersActivity.class);
		// Populates the rows so callers can use getChildAt.
		shadowOf(orders.<ListView>findViewById(android.R.id.list)).populateItems();
		return orders;
	}

	/** The demo account books a car at LAX; its booking's details. */
	private OrderDetailsActivity bookedOrder(MainMenuActivity menu) {
		return bookedOrderScreen(menu).get();
	}

	/** As bookedOrder, but gives the screen's controller, to turn it. */
	private ActivityController<OrderDetailsActivity> bookedOrderScreen(MainMenuActivity menu) {
		// Logs on, books a car at LAX and opens the only order, row 0.
		waitFor(logOn(menu, DEMO, "demo123")::isFinishing);
		ReserveVehicleActivity reserve = reserve(quote(menu, null, "LAX", false));
		enterDriver(reserve, "Mr", "Taylor", "40", "");
		book(reserve);
		MyOrdersActivity orders = myBookings(menu);
		clickRow(orders, 0);
		return nextScreen(orders, OrderDetailsActivity.class);
	}

	private ActivityController<VoucherActivity> voucher(OrderDetailsActivity details) {
		click(details, R.id.order_details_voucher_button);
		return nextScreen(details, VoucherActivity.class);
	}

	/** The message of the dialog shown once the call behind the progress dialog is done. */
	private String reply() {
		// Waits until the latest dialog is not a progress dialog; dialogText then waits for one
		// that shows a message.
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return dialogText();
	}

	private String paymentHtml(PaymentDetailsActivity payment) {
		return shadowOf(payment.<WebView>findViewById(R.id.payment_details)).getLastLoadDataWithBaseURL().data;
	}

	private static String day(Date date) {
		// The "dd MMM yyyy" pattern matches the form the screens show dates in.
		return new SimpleDateFormat("dd MMM yyyy").format(date);
	}

	private static double amount(String text) {
		// Strips grouping commas, so "1,234.50" parses to 1234.5.
		return Double.parseDouble(text.replace(",", ""));
	}

	/**
	 * Needed for dialogs, as the base class's text takes only a view or an activity.
	 */
	private String text(android.app.Dialog dialog, int id) {
		return dialog.<TextView>findViewById(id).getText().toString();
	}
}
