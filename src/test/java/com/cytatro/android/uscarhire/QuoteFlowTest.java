/*
 * Drives the quote journey end to end: the quote form with its location search and date picker,
 * the results list with sort and filter, one quote's menu and pages, supplier details, emailing a
 * quote, and booking. Most tests start at form(), which reuses one main menu per test, and reach
 * later screens with next or nextScreen. rotateDuringCall checks that a fetch started on one
 * instance lands on the recreated one. The ResourceNames shadow is installed for the whole class.
 * Dates are relative to today, so expected strings are built with day().
 */
package com.cytatro.android.uscarhire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

/**
 * The quote jobs, from the main menu against the back-end stand-in. Expected prices are worked out
 * from stubs/server/data.txt: daily rate x supplier factor (+ hire type supplement in the US) x
 * days, + young driver and one-way charges, in US dollars, times the currency's rate.
 */
@Config(shadows = QuoteFlowTest.ResourceNames.class)
public class QuoteFlowTest extends AppTestBase {

	/** The platform's getIdentifier reads "@drawable/name", as the app writes it; Robolectric's gives 0. */
	@Implements(Resources.class)
	public static class ResourceNames extends ShadowResources {
		/**
		 * The Resources instance this shadow stands over, needed to reach its real method.
		 */
		@RealObject
		private Resources real;

		@Implementation
		protected int getIdentifier(String name, String type, String pkg) {
			return Reflector.reflector(Named.class, real).getIdentifier(name.replaceFirst("^@", ""), type, pkg);
		}

		@ForType(Resources.class)
		interface Named {
			@Direct
			int getIdentifier(String name, String type, String pkg);
		}
	}

	/**
	 * Main menu shared by the form() calls within one test. lasVegasForm replaces it, and the
	 * first test taps it again to reopen the form.
	 */
	private MainMenuActivity menu;

	// ---------------------------------------------------------------------------------------------
	// Get quotes

	@Test
	public void getQuoteRunsTheSearchAndKeepsIt() {
		GetQuoteActivity form = form();
		select(form, R.id.get_quote_licence, "United States");
		// A US licence hides the currency choice, yet the reopened form still reports USD as
		// selected.
		assertEquals(View.GONE, form.findViewById(R.id.quote_currency).getVisibility());
		select(form, R.id.get_quote_pickup_time, "14:00");
		select(form, R.id.get_quote_age, "23");
		choose(form, R.id.get_quote_pickup, "orl");
		choose(form, R.id.get_quote_dropoff, "mia");
		// The default dates are kept so the test can check that the reopened form restores them.
		String from = text(form, R.id.get_quote_date_from), to = text(form, R.id.get_quote_date_to);
		click(form, R.id.get_quote_button);
		QuoteResultsActivity results = next(form, QuoteResultsActivity.class);

		// A US licence gets the Basic rate only: Sunline's 6 and Harbor's 5 cars at Orlando (both
		// also at Miami; Redwood is not)
		assertEquals(11, list(results).getAdapter().getCount());
		View first = row(results, 0);
		assertEquals("Orlando International Airport (MCO)", text(first, R.id.quote_results_pickup));
		assertTrue(text(first, R.id.quote_results_pickup_dates).endsWith(" 14:00"));
		assertEquals("Economy", text(first, R.id.quote_results_class_name));
		// Harbor, 7 days (6 days 20 hours): 7 x 32.00 x 0.97 + young driver 7 x 15.00 + one-way 50.00
		assertEquals("$372.28", text(first, R.id.quote_results_total_price));
		assertEquals(app.getString(R.string.web_service_hire_type_basic), text(first, R.id.quote_results_hire_type_message));
		assertEquals("Includes a one-way drop charge of $50.00 for returning the car to Miami International Airport (MIA).",
				text(first, R.id.quote_results_drop_charge));

		// Tapping the same menu row opens a new form, which must come back with every choice of
		// the last search.
		clickRow(menu, 0);
		ActivityController<GetQuoteActivity> screen = nextScreen(menu, GetQuoteActivity.class);
		GetQuoteActivity again = screen.get();
		assertEquals("United States", selected(again, R.id.get_quote_licence));
		assertEquals("USD", selected(again, R.id.get_quote_currency));
		assertEquals("14:00", selected(again, R.id.get_quote_pickup_time));
		assertEquals("23", selected(again, R.id.get_quote_age));
		assertEquals(from, text(again, R.id.get_quote_date_from));
		assertEquals(to, text(again, R.id.get_quote_date_to));
		assertEquals("Orlando International Airport (MCO)", text(again, R.id.get_quote_pickup));
		assertEquals("Miami International Airport (MIA)", text(again, R.id.get_quote_dropoff));

		// The same search again, turned while it runs
		GetQuoteActivity turned = rotateDuringCall(screen, () -> click(again, R.id.get_quote_button));
		assertEquals(11, list(next(turned, QuoteResultsActivity.class)).getAdapter().getCount());
	}

	@Test
	public void aTurnedFormKeepsTheLocationsAndDatesChosen() {
		// The controller is kept so the form can be recreated after a date three days ahead is
		// picked.
		ActivityController<GetQuoteActivity> screen = lasVegasForm();
		pickDate(screen.get(), R.id.get_quote_date_from, 3);
		// Recreation must keep the chosen pickup and date. The results then show that date in dd
		// MMM yyyy form.
		screen.recreate();
		GetQuoteActivity turned = screen.get();
		assertEquals("Las Vegas Harry Reid Airport (LAS)", text(turned, R.id.get_quote_pickup));
		assertEquals(day(3, "dd/MM/yyyy"), text(turned, R.id.get_quote_date_from));
		click(turned, R.id.get_quote_button);
		View first = row(next(turned, QuoteResultsActivity.class), 0);
		assertEquals("Las Vegas Harry Reid Airport (LAS)", text(first, R.id.quote_results_pickup));
		assertTrue(text(first, R.id.quote_results_pickup_dates).startsWith(day(3, "dd MMM yyyy")));
	}

	@Test
	public void aSearchLeftWhileItRunsOpensNothing() {
		ActivityController<GetQuoteActivity> screen = lasVegasForm();
		// A paused executor holds the AsyncTask's background work, so the screen can be left
		// before the search finishes.
		PausedExecutorService calls = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(calls);
		click(screen.get(), R.id.get_quote_button);
		// Back cancels the progress, Back again leaves the screen.
		ShadowDialog.getLatestDialog().cancel();
		screen.get().onBackPressed();
		screen.pause().stop().destroy();
		// The search runs only after the screen is destroyed. The override is then removed so
		// other tasks run normally, and idling delivers the late result.
		calls.runAll();
		ShadowPausedAsyncTask.overrideExecutor(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(screen.get()).getNextStartedActivity());
	}

	@Test
	public void eachDateCheckStopsTheQuote() {
		GetQuoteActivity form = form();
		// Three failures in turn. Yesterday as pickup fails the pickup check. Pickup in 10 days
		// with drop-off yesterday fails the drop-off check. Drop-off on day 5, before pickup on
		// day 10, fails the order check.
		pickDate(form, R.id.get_quote_date_from, -1);
		click(form, R.id.get_quote_button);
		assertEquals(app.getString(R.string.get_quote_pickup_date_error), alert());
		pickDate(form, R.id.get_quote_date_from, 10);
		pickDate(form, R.id.get_quote_date_to, -1);
		click(form, R.id.get_quote_button);
		assertEquals(app.getString(R.string.get_quote_dropoff_date_error), alert());
		pickDate(form, R.id.get_quote_date_to, 5);
		click(form, R.id.get_quote_button);
		assertEquals(app.getString(R.string.get_quote_pickup_dropoff_error), alert());
		// peekNextStartedActivity leaves the queue as it is. None of the three failures started a
		// screen.
		assertEquals(null, shadowOf(form).peekNextStartedActivity());
	}

	@Test
	public void aQuoteTheServiceCannotRunShowsWhy() {
		GetQuoteActivity form = form();
		// The stand-in prices no hire from Mexico to Canada
		choose(form, R.id.get_quote_pickup, "cun");
		choose(form, R.id.get_quote_dropoff, "yyz");
		click(form, R.id.get_quote_button);
		// The service answered but could not price the hire, which gives get_quote_fail. With the
		// service stopped, the same tap gives no_network.
		assertEquals(app.getString(R.string.get_quote_fail), alert());
		service.stop();
		click(form, R.id.get_quote_button);
		assertEquals(app.getString(R.string.no_network), alert());
		assertEquals(null, shadowOf(form).peekNextStartedActivity());
	}

	// ---------------------------------------------------------------------------------------------
	// Dates and locations

	@Test
	public void datePickerSetsTheDatesOfTheQuote() {
		GetQuoteActivity form = form();
		// Pickup on day 20 moves drop-off to day 27, seven days later. Moving pickup back to day 1
		// leaves drop-off at 27.
		pickDate(form, R.id.get_quote_date_from, 20);
		assertEquals(day(20, "dd/MM/yyyy"), text(form, R.id.get_quote_date_from));
		assertEquals(day(27, "dd/MM/yyyy"), text(form, R.id.get_quote_date_to));
		pickDate(form, R.id.get_quote_date_from, 1);
		assertEquals(day(27, "dd/MM/yyyy"), text(form, R.id.get_quote_date_to));
		// Drop-off on day 4 makes a three-day hire from day 1.
		pickDate(form, R.id.get_quote_date_to, 4);
		assertEquals(day(4, "dd/MM/yyyy"), text(form, R.id.get_quote_date_to));
		choose(form, R.id.get_quote_pickup, "lax");
		choose(form, R.id.get_quote_dropoff, "lax");
		click(form, R.id.get_quote_button);
		View first = row(next(form, QuoteResultsActivity.class), 0);

		// No pickup time is chosen in this test, and both dates show 10:00.
		assertEquals(day(1, "dd MMM yyyy") + " 10:00", text(first, R.id.quote_results_pickup_dates));
		assertEquals(day(4, "dd MMM yyyy") + " 10:00", text(first, R.id.quote_results_dropoff_dates));
		// Redwood, 3 days: 3 x 32.00 x 0.94 = $90.24, in pounds at 0.79
		assertEquals("£71.29", text(first, R.id.quote_results_total_price));
		// A pickup within 3 days gets the "getting close" message
		assertEquals(String.format(app.getString(R.string.quote_results_peak_dates_string_2),
				"Los Angeles International Airport (LAX)"), text(first, R.id.quote_results_peak_dates_message));
	}

	@Test
	public void locationSearchFiltersAndKeepsRecentLocations() {
		GetQuoteActivity form = form();
		click(form, R.id.get_quote_pickup);
		LocationSearchActivity search = next(form, LocationSearchActivity.class);
		// All eight locations are offered before anything is typed or chosen.
		assertEquals(8, names(search).size());
		type(search, "SCO");
		// "SCO" matches only inside "San Francisco", whatever the case.
		assertEquals(Arrays.asList("San Francisco International Airport (SFO)"), names(search));
		clickRow(search, 0);
		assertEquals("San Francisco International Airport (SFO)", text(form, R.id.get_quote_pickup));

		click(form, R.id.get_quote_dropoff);
		search = next(form, LocationSearchActivity.class);
		// The recents, then the row of the "clear" button
		assertEquals(Arrays.asList("San Francisco International Airport (SFO)", ""), names(search));
		// The first row carries the recents title and the second row the clear button.
		ListView rows = list(search);
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.recent_locations_title).getVisibility());
		assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.clear_recent_locations_button).getVisibility());
		type(search, "an");
		assertEquals(Arrays.asList("Los Angeles International Airport (LAX)", "San Francisco International Airport (SFO)",
				"Orlando International Airport (MCO)", "Cancun International Airport (CUN)"), names(search));
		// Each filtered row shows its location section and hides the clear button.
		rows = list(search);
		for (int i = 0; i < rows.getChildCount(); i++) {
			assertEquals(View.VISIBLE, rows.getChildAt(i).findViewById(R.id.locations_detail_section).getVisibility());
			assertEquals(View.GONE, rows.getChildAt(i).findViewById(R.id.clear_recent_locations_button).getVisibility());
		}
		type(search, "");
		// Emptying the box brings back the recent entry and the clear row.
		assertEquals(2, names(search).size());
		list(search).getChildAt(1).findViewById(R.id.clear_recent_locations_button).performClick();
		// Clearing the recents gives the full list of eight, where row 5 is JFK.
		assertEquals(8, names(search).size());
		clickRow(search, 5);
		assertEquals("New York JFK Airport (JFK)", text(form, R.id.get_quote_dropoff));

		// Cleared: the JFK pick is the only recent one
		click(form, R.id.get_quote_pickup);
		assertEquals(Arrays.asList("New York JFK Airport (JFK)", ""), names(next(form, LocationSearchActivity.class)));
	}

	// ---------------------------------------------------------------------------------------------
	// Results

	@Test
	public void resultRowsShowTheQuotesAndOpenTheirPages() {
		QuoteResultsActivity results = quote("cun", "cun");
		// Costa Verde's 4 and Blue Reef's 4 cars, Basic outside the US
		assertEquals(8, list(results).getAdapter().getCount());
		View first = row(results, 0);
		assertEquals("Economy", text(first, R.id.quote_results_class_name));
		assertEquals("Chevrolet Spark or similar", text(first, R.id.quote_results_example_car));
		// Costa Verde, 7 days x 32.00 x 0.88 = $197.12, in pounds at 0.79
		assertEquals("£155.72", text(first, R.id.quote_results_total_price));
		// Best value (cheaper than Blue Reef's), free upgrade, shuttle; the next slot is cleared
		assertEquals(R.drawable.tickiconsmall, icon(first, "1"));
		assertEquals(R.drawable.upgradeiconsmall, icon(first, "2"));
		assertEquals(R.drawable.busiconsmall, icon(first, "3"));
		assertEquals(null, ((ImageView) first.findViewWithTag("4")).getDrawable());
		// Reviews 16 and 18 of Costa Verde at Cancun
		assertEquals("3.5 / 5", text(first, R.id.quote_results_rating));
		// Mexican liability insurance, 7 x $19.00 = $133.00 payable locally, 105.07 in pounds
		assertEquals(String.format(app.getString(R.string.quote_results_total_estimated_package_cost), "£260.79"),
				text(first, R.id.quote_results_hire_type_message));
		// The mandatory extra is shown in dollars. Its pound value of 105.07 (133.00 x 0.79) plus
		// 155.72 makes the 260.79 above.
		assertEquals(String.format(app.getString(R.string.quote_results_mandatory_extras), "$133.00"),
				text(first, R.id.quote_results_drop_charge));

		// Both the hire type message and the drop charge text open the extra costs summary, each
		// time as a new screen.
		first.findViewById(R.id.quote_results_hire_type_message).performClick();
		assertTrue(html(next(results, ExtraCostsSummaryActivity.class)).contains("<b>Estimated total</b></td><td><b>£260.79"));
		first.findViewById(R.id.quote_results_drop_charge).performClick();
		assertTrue(html(next(results, ExtraCostsSummaryActivity.class)).contains("$19.00 a day, $133.00 for 7 days"));
		// The icon key opens the icon decode screen.
		first.findViewById(R.id.quote_results_icon_decode).performClick();
		next(results, IconDecodeActivity.class);
	}

	@Test
	public void sortOrdersTheResults() {
		QuoteResultsActivity results = quote("cun", "cun");
		// The car type sort orders rows by class, from Economy up to Passenger Van.
		sort(results, R.id.quote_results_sort_car_type);
		assertEquals(Arrays.asList("Economy", "Economy", "Compact", "Compact", "Intermediate", "Standard", "Standard SUV",
				"Passenger Van"), column(results, R.id.quote_results_class_name));
		// The amount sorts are checked by parsing the first amount in each text and comparing it
		// with the same list sorted.
		sort(results, R.id.quote_results_sort_estimated_package_cost);
		assertAscending(column(results, R.id.quote_results_hire_type_message));
		sort(results, R.id.quote_results_sort_car_type);
		sort(results, R.id.quote_results_sort_price);
		assertAscending(column(results, R.id.quote_results_total_price));
	}

	@Test
	public void filterNarrowsTheResults() {
		QuoteResultsActivity results = quote("lax", "lax");
		// 15 cars of Sunline, Redwood and Harbor at LAX, each at 3 hire types
		assertEquals(45, list(results).getAdapter().getCount());
		// Inclusive, one supplier and five passengers combine to give four class rows, each with
		// the inclusive message.
		ResultsFilterActivity filter = filter(results);
		select(filter, R.id.results_filter_hire_type, "Inclusive");
		select(filter, R.id.results_filter_suppliers, "Harbor Auto Hire");
		select(filter, R.id.results_filter_passengers, "5");
		click(filter, R.id.results_filter_done_button);
		assertEquals(Arrays.asList("Compact", "Intermediate", "Standard SUV", "Passenger Van"),
				column(results, R.id.quote_results_class_name));
		for (String hireType : column(results, R.id.quote_results_hire_type_message)) {
			assertEquals(app.getString(R.string.web_service_hire_type_inclusive), hireType);
		}

		filter = filter(results);
		// The filter screen reopens with the supplier chosen last time.
		assertEquals("Harbor Auto Hire", selected(filter, R.id.results_filter_suppliers));
		// The transmissions of the quotes are offered: no manual cars in the stand-in's data
		Spinner gears = filter.findViewById(R.id.results_filter_transmission);
		assertEquals(2, gears.getCount());
		select(filter, R.id.results_filter_transmission, "Automatic");
		// Harbor has no Economy car at LAX
		select(filter, R.id.results_filter_car_type, "Economy");
		click(filter, R.id.results_filter_done_button);
		// That supplier has no Economy car at LAX. The list then holds a single row with
		// filter_no_cars shown rather than being empty.
		assertEquals(1, list(results).getAdapter().getCount());
		assertEquals(View.VISIBLE, row(results, 0).findViewById(R.id.filter_no_cars).getVisibility());

		filter = filter(results);
		// Reset then Done restores all 45 rows.
		click(filter, R.id.results_filter_reset_button);
		click(filter, R.id.results_filter_done_button);
		assertEquals(45, list(results).getAdapter().getCount());

		// Filtered, then the screen made again from the same results (as the system does after
		// closing it in the background): a reset still gives every car
		filter = filter(results);
		select(filter, R.id.results_filter_suppliers, "Harbor Auto Hire");
		click(filter, R.id.results_filter_done_button);
		// A new results screen built from the same intent comes back with the supplier filter
		// still applied (12 rows), and a reset still restores all 45.
		results = start(QuoteResultsActivity.class, results.getIntent());
		assertEquals(12, list(results).getAdapter().getCount());
		filter = filter(results);
		click(filter, R.id.results_filter_reset_button);
		click(filter, R.id.results_filter_done_button);
		assertEquals(45, list(results).getAdapter().getCount());
	}

	// ---------------------------------------------------------------------------------------------
	// One quote

	@Test
	public void aQuoteOpensItsMenuAndItsPages() {
		GetQuoteActivity form = form();
		choose(form, R.id.get_quote_pickup, "lax");
		choose(form, R.id.get_quote_dropoff, "lax");
		click(form, R.id.get_quote_button);
		ActivityController<QuoteResultsActivity> screen = nextScreen(form, QuoteResultsActivity.class);
		// Turned while the quote's details are fetched
		QuoteResultsActivity results = rotateDuringCall(screen, () -> clickRow(screen.get(), 0));
		QuoteDetailsMenuActivity quote = next(results, QuoteDetailsMenuActivity.class);
		// Redwood's Economy, Basic, 7 days: 7 x 32.00 x 0.94 = $210.56, in pounds at 0.79
		assertEquals("£166.34", text(quote, R.id.order_details_total_price_header));
		assertEquals("Redwood Rent A Car", text(quote, R.id.order_details_supplier));
		assertEquals("Basic", text(quote, R.id.quote_results_product));
		assertEquals(View.GONE, quote.findViewById(R.id.save_quote_button).getVisibility());
		// Six menu rows, used by index below: 0 inclusions, 1 terms by URL, 2 and 3 HTML pages, 4
		// email, 5 supplier details.
		assertEquals(6, list(quote).getAdapter().getCount());

		clickRow(quote, 0);
		QuoteDetailsActivity included = next(quote, QuoteDetailsActivity.class);
		// Basic's 5 inclusions, then the note on the price in pounds
		List<String> details = column(included, R.id.quote_details_detail);
		assertEquals(6, details.size());
		assertEquals(app.getString(R.string.quote_results_details_string_4), details.get(0));
		// The last line notes the exchange rate, 0.79.
		assertTrue(details.get(5).contains("0.79"));

		clickRow(quote, 1);
		// The terms row loads a service URL naming the supplier and location, rather than HTML
		// data.
		String url = app.getString(R.string.web_service_url) + "Terms?supplier=RW&location=1";
		ActivityController<ViewTermsActivity> terms = nextScreen(quote, ViewTermsActivity.class);
		assertEquals(url, shadowOf(webView(terms.get())).getLastLoadedUrl());
		// Turned while the page loads: its progress leaves with the old screen and shows on the new
		WebView page = webView(terms.get());
		// The client's page callbacks are called directly to drive the progress dialog.
		shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		terms.recreate();
		// Recreating the screen closes the old instance's dialog. The new instance's client shows
		// a new dialog and hides it in onPageFinished.
		assertFalse(progress.isShowing());
		WebView again = webView(terms.get());
		WebViewClient client = shadowOf(again).getWebViewClient();
		client.onPageStarted(again, url, null);
		assertNotSame(progress, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		client.onPageFinished(again, url);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		clickRow(quote, 2);
		assertTrue(html(next(quote, ViewTermsActivity.class)).contains("No collision damage waiver is included"));
		clickRow(quote, 3);
		assertTrue(html(next(quote, ViewTermsActivity.class)).contains("the missing fuel is charged at the local rate."));
		clickRow(quote, 4);
		next(quote, EmailQuoteActivity.class);

		// An Inclusive rate lists its airport fees once, spelled right
		ResultsFilterActivity filter = filter(results);
		select(filter, R.id.results_filter_hire_type, "Inclusive");
		click(filter, R.id.results_filter_done_button);
		quote = openFirst(results);
		clickRow(quote, 0);
		details = column(next(quote, QuoteDetailsActivity.class), R.id.quote_details_detail);
		// Exactly one detail mentions "Airport", and it is "Airport fees".
		assertEquals(1, details.stream().filter(d -> d.contains("Airport")).count());
		assertTrue(details.contains("Airport fees"));
	}

	@Test
	public void emailQuoteSendsTheQuote() throws Exception {
		QuoteDetailsMenuActivity quote = openFirst(quote("lax", "lax"));
		clickRow(quote, 4);
		ActivityController<EmailQuoteActivity> screen = nextScreen(quote, EmailQuoteActivity.class);
		EmailQuoteActivity first = screen.get();
		((EditText) first.findViewById(R.id.email_address)).setText("sam.taylor@example.com");
		// Turned while the quote is sent
		EmailQuoteActivity email = rotateDuringCall(screen, () -> click(first, R.id.send_email_button));
		// The result outlasts the screen, which closes
		assertEquals(app.getString(R.string.email_quote_result_success), ShadowToast.getTextOfLatestToast());
		assertTrue(email.isFinishing());
		// The sent mail is read from target/outbox.txt. Only the text from the last "To: " onward
		// is checked, so earlier mail in the file does not count.
		String outbox = new String(Files.readAllBytes(Paths.get("target/outbox.txt")), StandardCharsets.UTF_8);
		String mail = outbox.substring(outbox.lastIndexOf("To: "));
		assertTrue(mail.startsWith("To: sam.taylor@example.com\n"));
		assertTrue(mail.contains("Supplier: Redwood Rent A Car\nCar: Economy, Chevrolet Spark or similar\nRate: Basic\n"));
	}

	@Test
	public void quoteStepsCheckTheAddressAndReportNoNetwork() {
		QuoteResultsActivity results = quote("lax", "lax");
		QuoteDetailsMenuActivity quote = openFirst(results);
		clickRow(quote, 4);
		EmailQuoteActivity email = next(quote, EmailQuoteActivity.class);
		click(email, R.id.send_email_button);
		// A missing address gives the first error, and a text without '@' gives the second.
		assertEquals(app.getString(R.string.email_quote_email_address_error_1), alert());
		((EditText) email.findViewById(R.id.email_address)).setText("sam.taylor.example.com");
		click(email, R.id.send_email_button);
		assertEquals(app.getString(R.string.email_quote_email_address_error_2), alert());

		service.stop();
		((EditText) email.findViewById(R.id.email_address)).setText("sam.taylor@example.com");
		click(email, R.id.send_email_button);
		assertEquals(app.getString(R.string.no_network), alert());
		// A send that fails for lack of network leaves the email screen open.
		assertFalse(email.isFinishing());
		// With the service down, supplier details (row 5) and a results row each report no network
		// and start nothing.
		clickRow(quote, 5);
		assertEquals(app.getString(R.string.no_network), alert());
		clickRow(results, 0);
		assertEquals(app.getString(R.string.no_network), alert());
		assertEquals(null, shadowOf(results).peekNextStartedActivity());
	}

	@Test
	public void supplierDetailsShowTheBranchAndItsReviews() throws Exception {
		QuoteResultsActivity results = quote("lax", "lax");
		clickRow(results, 0);
		ActivityController<QuoteDetailsMenuActivity> menuScreen = nextScreen(results, QuoteDetailsMenuActivity.class);
		// Turned while the supplier's details are fetched
		QuoteDetailsMenuActivity quote = rotateDuringCall(menuScreen, () -> clickRow(menuScreen.get(), 5));
		ActivityController<SupplierDetailsActivity> screen = nextScreen(quote, SupplierDetailsActivity.class);
		SupplierDetailsActivity supplier = screen.get();
		// Redwood at LAX has one review, rated 5
		assertEquals("5.0 / 5", text(supplier, R.id.rating));
		// The rating note reports the review count.
		assertEquals("Based on 1 reviews", text(supplier, R.id.rating_note));
		assertTrue(html(supplier).contains("5600 West Century Boulevard"));
		// The branch map is nested in the fragment in fragmentContainer.
		SupportMapFragment map = (SupportMapFragment) supplier.getSupportFragmentManager()
				.findFragmentById(R.id.fragmentContainer).getChildFragmentManager().findFragmentById(R.id.map);
		List<Marker> markers = map.getMap().getMarkers();
		assertEquals(1, markers.size());
		assertEquals("Redwood Rent A Car", markers.get(0).getTitle());
		assertEquals(33.9456, markers.get(0).getPosition().latitude, 1e-4);
		assertEquals(-118.3795, markers.get(0).getPosition().longitude, 1e-4);

		// Turned while the reviews are fetched
		SupplierDetailsActivity turned = rotateDuringCall(screen, () -> click(supplier, R.id.menu_row_item));
		ReviewsActivity reviews = next(turned, ReviewsActivity.class);
		assertEquals(1, list(reviews).getAdapter().getCount());
		assertEquals("Standard SUV", text(row(reviews, 0), R.id.carDescription));

		// A branch with no location text, whose review has no comments
		replyWith("5600 West Century Boulevard|24|+1 310 555 0187|33.9456|-118.3795|4|1|");
		// The queued reply answers this supplier fetch, and the review count still comes from it.
		clickRow(quote, 5);
		SupplierDetailsActivity bare = next(quote, SupplierDetailsActivity.class);
		assertEquals("Based on 1 reviews", text(bare, R.id.rating_note));
		// Two review records joined by '^', the second with its last field empty.
		replyWith("REVIEW|7|01/02/2026|RW|Redwood Rent A Car|Los Angeles|SFAR|Standard SUV|5|01/02/2026"
				+ "^REVIEW|8|03/02/2026|RW|Redwood Rent A Car|Los Angeles|ECAR|Economy|2|");
		click(bare, R.id.menu_row_item);
		ReviewsActivity bareReviews = next(bare, ReviewsActivity.class);
		assertEquals("Economy", text(row(bareReviews, 1), R.id.carDescription));
		ListView rows = list(bareReviews);
		// The 5-star row's view, reused for the 2-star review, keeps 2 stars only
		View reused = rows.getAdapter().getView(1, rows.getAdapter().getView(0, null, rows), rows);
		// Row 1 is built with row 0's view as convertView. Star slot 2 stays filled and slot 3 is
		// emptied, so a reused view keeps no stars from the earlier row.
		assertNotNull(((ImageView) reused.findViewWithTag("2")).getDrawable());
		assertNull(((ImageView) reused.findViewWithTag("3")).getDrawable());
	}

	@Test
	public void bookOpensTheOptionalExtras() {
		QuoteResultsActivity results = quote("lax", "lax");
		// Roadside assistance, 7 x $6.99 = $48.93, in pounds at 0.79
		String price = String.format(app.getString(R.string.optional_extras_message_era), "38.65");
		// The Book button on a result row and the book button on the quote menu must both show
		// this same extras price.
		row(results, 0).findViewById(R.id.quote_results_book_button).performClick();
		assertEquals(price, text(next(results, OptionalExtrasActivity.class), R.id.optional_extras_price_message));
		QuoteDetailsMenuActivity quote = openFirst(results);
		click(quote, R.id.book_car_button);
		assertEquals(price, text(next(quote, OptionalExtrasActivity.class), R.id.optional_extras_price_message));
	}

	// ---------------------------------------------------------------------------------------------
	// Helpers

	private GetQuoteActivity form() {
		// The menu is started once per test and reused, so repeated form() calls tap the same
		// menu.
		if (menu == null) {
			menu = start(MainMenuActivity.class);
		}
		clickRow(menu, 0);
		return next(menu, GetQuoteActivity.class);
	}

	/** Opens the quote form from the main menu with Las Vegas as pickup and drop-off. */
	private ActivityController<GetQuoteActivity> lasVegasForm() {
		// Always starts a new menu and replaces the shared one.
		menu = start(MainMenuActivity.class);
		clickRow(menu, 0);
		ActivityController<GetQuoteActivity> screen = nextScreen(menu, GetQuoteActivity.class);
		choose(screen.get(), R.id.get_quote_pickup, "las");
		choose(screen.get(), R.id.get_quote_dropoff, "las");
		return screen;
	}

	/** Picks the first location whose name holds the typed text. */
	private void choose(GetQuoteActivity form, int field, String typed) {
		// Opens the location search from the field, filters it by the typed text, and taps the
		// first match, which writes that location back into the form.
		click(form, field);
		LocationSearchActivity search = next(form, LocationSearchActivity.class);
		type(search, typed);
		clickRow(search, 0);
	}

	private QuoteResultsActivity quote(String pickup, String dropoff) {
		GetQuoteActivity form = form();
		choose(form, R.id.get_quote_pickup, pickup);
		choose(form, R.id.get_quote_dropoff, dropoff);
		click(form, R.id.get_quote_button);
		return next(form, QuoteResultsActivity.class);
	}

	private QuoteDetailsMenuActivity openFirst(QuoteResultsActivity results) {
		clickRow(results, 0);
		return next(results, QuoteDetailsMenuActivity.class);
	}

	private ResultsFilterActivity filter(QuoteResultsActivity results) {
		// The filter screen opens from the options menu item.
		shadowOf(results).clickMenuItem(R.id.menu_item_filter);
		return next(results, ResultsFilterActivity.class);
	}

	private void sort(QuoteResultsActivity results, int button) {
		// Sort opens a dialog of buttons. The option must be visible before it is clicked.
		shadowOf(results).clickMenuItem(R.id.menu_item_sort);
		View option = ShadowDialog.getLatestDialog().findViewById(button);
		assertEquals(View.VISIBLE, option.getVisibility());
		option.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into the search box and waits for the filtered list. */
	private void type(LocationSearchActivity search, String typed) {
		((EditText) search.findViewById(R.id.textToSearch)).setText(typed);
		// Waits until every adapter name contains the typed text, ignoring case. An empty text
		// matches any list at once.
		waitFor(() -> names(search).stream().allMatch(n -> n.toLowerCase().contains(typed.toLowerCase())));
	}

	private List<String> names(LocationSearchActivity search) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list(search).getAdapter().getCount(); i++) {
			// Reads the adapter items, which are the names as strings, so the rows need not be
			// laid out.
			names.add((String) list(search).getAdapter().getItem(i));
		}
		return names;
	}

	/** Opens the calendar and taps the day, as the accessibility service would, then OK. */
	private void pickDate(GetQuoteActivity form, int field, int daysFromNow) {
		// Tapping the field opens the calendar dialog. The day is then found and clicked through
		// accessibility nodes, and the dialog's button confirms it.
		click(form, field);
		Dialog picker = ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, daysFromNow);
		// The virtual view id is the day of the month, and the node's description must equal the
		// full date. This picks the right month page when several pages share that day number.
		assertTrue(tapDay(picker.findViewById(R.id.calendar), day.get(Calendar.DAY_OF_MONTH),
				new SimpleDateFormat("dd MMMM yyyy").format(day.getTime())));
		picker.findViewById(R.id.alert_dialog_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Each month page of the calendar offers its days as virtual views described by their date. */
	private boolean tapDay(View view, int day, String date) {
		AccessibilityNodeProvider days = view.getAccessibilityNodeProvider();
		// A view whose provider describes another date is passed over, and its children are
		// searched instead.
		if (days != null && date.contentEquals(days.createAccessibilityNodeInfo(day).getContentDescription())) {
			return days.performAction(day, AccessibilityNodeInfo.ACTION_CLICK, null);
		}
		// Depth-first over the children, stopping at the first successful click.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (tapDay(((ViewGroup) view).getChildAt(i), day, date)) {
				return true;
			}
		}
		return false;
	}

	private String day(int daysFromNow, String format) {
		// day(3, "dd/MM/yyyy") formats today plus three days with the default locale and time
		// zone.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, daysFromNow);
		return new SimpleDateFormat(format).format(day.getTime());
	}

	private String selected(Activity activity, int spinner) {
		return ((Spinner) activity.findViewById(spinner)).getSelectedItem().toString();
	}

	/** Waits for a message dialog (not a progress one), gives its text and closes it. */

	private View row(Activity activity, int position) {
		ListView list = list(activity);
		// The row view is built new from the adapter with no convertView, so it does not depend on
		// what the list has laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private List<String> column(Activity activity, int id) {
		List<String> texts = new ArrayList<>();
		// Builds one row per adapter item, so the column covers every result.
		for (int i = 0; i < list(activity).getAdapter().getCount(); i++) {
			texts.add(text(row(activity, i), id));
		}
		return texts;
	}

	/** The amounts in the texts, in the order shown, are ascending. */
	private void assertAscending(List<String> texts) {
		List<Double> amounts = new ArrayList<>();
		for (String text : texts) {
			// Takes the first decimal amount in each text and drops thousands commas: "£1,234.56
			// total" gives 1234.56. A text with no such amount makes Double.valueOf throw.
			amounts.add(Double.valueOf(text.replaceAll("^[^0-9]*([0-9,]+\\.[0-9]+).*$", "$1").replace(",", "")));
		}
		List<Double> sorted = new ArrayList<>(amounts);
		// sort(null) uses natural order, so equal lists mean the shown order was already
		// ascending.
		sorted.sort(null);
		assertEquals(sorted, amounts);
	}

	private int icon(View row, String tag) {
		// getCreatedFromResId gives the resource id the drawable was loaded from.
		return shadowOf(((ImageView) row.findViewWithTag(tag)).getDrawable()).getCreatedFromResId();
	}

	private WebView webView(Activity activity) {
		// Searches the window's whole view tree rather than looking up a view id.
		return findWebView(activity.getWindow().getDecorView());
	}

	private WebView findWebView(View view) {
		// Depth-first search that returns the first WebView found, or null when there is none.
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = findWebView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private String html(Activity activity) {
		// The HTML of the last loadDataWithBaseURL call on the first web view in the screen.
		return shadowOf(webView(activity)).getLastLoadDataWithBaseURL().data;
	}
}
