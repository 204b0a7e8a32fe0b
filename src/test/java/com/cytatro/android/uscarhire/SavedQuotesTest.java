/*
 * Runs the saved-quotes feature through Robolectric. Each test logs on from the main menu, runs a
 * default quote search at the first location and saves chosen result rows from the quote details
 * screen. It then opens the saved-quotes screen to check how quotes are listed, deleted one at a
 * time or all at once, and run again into the results screen. The saved-quotes list shows one row
 * per saved quote plus a final row that holds the delete-all button. One test stops the service to
 * check that failed calls raise alerts and leave the list as it was.
 */
package com.cytatro.android.uscarhire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Saved quotes: saved from the quote menu, listed, deleted and run again, against the stand-in. */
public class SavedQuotesTest extends AppTestBase {

	@Test
	public void savedQuotesListsTheQuotesSavedFromTheQuoteMenu() {
		MainMenuActivity menu = logOn();
		SavedQuotesActivity none = savedQuotes(menu);
		// With nothing saved, the error view shows and no adapter is set at all, unlike after a
		// delete-all, where the adapter stays set but empty.
		assertEquals(View.VISIBLE, none.findViewById(R.id.error).getVisibility());
		assertEquals(null, list(none).getAdapter());

		List<ItemQuoteResults> saved = saveQuotes(menu, 0);
		SavedQuotesActivity quotes = savedQuotes(menu);
		assertEquals(View.GONE, quotes.findViewById(R.id.error).getVisibility());
		// One quote saved gives two rows, because the last row is the delete-all row, as the final
		// checks confirm.
		assertEquals(2, list(quotes).getAdapter().getCount());
		View row = row(quotes, 0);
		ItemQuoteResults q = saved.get(0);
		assertEquals(q.getClassName(), text(row, R.id.car_type));
		assertEquals("Los Angeles International Airport (LAX)", text(row, R.id.location_name));
		assertTrue(text(row, R.id.quote_ref).endsWith(": " + q.getQuoteID() + "/" + q.getSupplierCode() + "/" + q.getCarType() + "/" + q.getHireType()));
		// The first character of the shown price is dropped so that only the number is compared
		// with the saved quote.
		assertEquals(q.getDisplayTotalPrice(), text(row, R.id.price).substring(1));
		// the default search: pickup in 7 days, drop-off in 14
		SimpleDateFormat day = new SimpleDateFormat("dd MMM yyyy");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 7);
		String pickup = day.format(c.getTime());
		// The calendar is already 7 days ahead, so another 7 gives the drop-off 14 days from
		// today.
		c.add(Calendar.DATE, 7);
		assertEquals(pickup + " " + app.getString(R.string.my_orders_to) + " " + day.format(c.getTime()), text(row, R.id.dates));
		assertEquals(View.GONE, row.findViewById(R.id.delete_saved_quotes_button).getVisibility());
		assertEquals(View.GONE, row(quotes, 1).findViewById(R.id.quote_details).getVisibility());
		assertEquals(View.VISIBLE, row(quotes, 1).findViewById(R.id.delete_saved_quotes_button).getVisibility());
	}

	@Test
	public void deleteOneSavedQuoteThenDeleteAll() {
		MainMenuActivity menu = logOn();
		List<ItemQuoteResults> saved = saveQuotes(menu, 0, 1);
		SavedQuotesActivity quotes = savedQuotes(menu);
		// Two saved quotes plus the delete-all row give three rows.
		assertEquals(3, list(quotes).getAdapter().getCount());

		row(quotes, 0).findViewById(R.id.delete_button).performClick();
		confirm(app.getString(R.string.saved_quotes_delete_confirm));
		// The deletion finishes asynchronously, so the test waits for the count to drop to one
		// quote plus the delete-all row.
		waitFor(() -> list(quotes).getAdapter().getCount() == 2);
		// The remaining first row is the second saved quote, which shows that rows follow save
		// order and that the deleted row was the first quote.
		assertTrue(text(row(quotes, 0), R.id.quote_ref).contains(saved.get(1).getQuoteID() + "/"));
		quotes.finish();

		// Reopening the screen checks that the deletion holds beyond the screen that made it.
		SavedQuotesActivity left = savedQuotes(menu);
		assertEquals(2, list(left).getAdapter().getCount());
		assertTrue(text(row(left, 0), R.id.quote_ref).contains(saved.get(1).getQuoteID() + "/"));
		// With one quote left, row 1 is now the delete-all row.
		row(left, 1).findViewById(R.id.delete_saved_quotes_button).performClick();
		confirm(app.getString(R.string.saved_quotes_delete_confirm_all));
		waitFor(() -> left.findViewById(R.id.error).getVisibility() == View.VISIBLE);
		assertEquals(0, list(left).getAdapter().getCount());
		left.finish();
		SavedQuotesActivity again = savedQuotes(menu);
		assertEquals(View.VISIBLE, again.findViewById(R.id.error).getVisibility());
	}

	@Test
	public void aSavedQuoteRunsAgainAndOpensTheResults() {
		MainMenuActivity menu = logOn();
		ItemQuoteResults q = saveQuotes(menu, 1).get(0);
		clickRow(menu, 1);
		ActivityController<SavedQuotesActivity> screen = nextScreen(menu, SavedQuotesActivity.class);
		// Turned while the quote runs again
		SavedQuotesActivity turned = rotateDuringCall(screen, () -> clickRow(screen.get(), 0));
		QuoteResultsActivity results = next(turned, QuoteResultsActivity.class);
		ListView list = list(results);
		assertTrue(list.getAdapter().getCount() > 0);
		// Every rerun result must match the saved quote's supplier, car type and price.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ItemQuoteResults r = (ItemQuoteResults) list.getAdapter().getItem(i);
			assertEquals(q.getSupplierCode(), r.getSupplierCode());
			assertEquals(q.getCarType(), r.getCarType());
			assertEquals(q.getDisplayTotalPrice(), r.getDisplayTotalPrice());
		}
		// The filter offers the transmissions of the quotes: no manual cars in the stand-in's data
		shadowOf(results).clickMenuItem(R.id.menu_item_filter);
		Spinner gears = next(results, ResultsFilterActivity.class).findViewById(R.id.results_filter_transmission);
		assertEquals(2, gears.getCount());
		assertEquals("Automatic", gears.getItemAtPosition(1));
	}

	@Test
	public void deleteAndRunAgainReportWhenTheServiceIsDown() {
		MainMenuActivity menu = logOn();
		saveQuotes(menu, 0);
		SavedQuotesActivity quotes = savedQuotes(menu);
		// The service is stopped only after the list has loaded, so only the delete and rerun
		// calls fail.
		service.stop();
		row(quotes, 0).findViewById(R.id.delete_button).performClick();
		confirm(app.getString(R.string.saved_quotes_delete_confirm));
		assertEquals(app.getString(R.string.saved_quotes_fail), alert());
		// A failed delete leaves both rows in place.
		assertEquals(2, list(quotes).getAdapter().getCount());

		row(quotes, 1).findViewById(R.id.delete_saved_quotes_button).performClick();
		confirm(app.getString(R.string.saved_quotes_delete_confirm_all));
		assertEquals(app.getString(R.string.saved_quotes_fail), alert());
		assertEquals(2, list(quotes).getAdapter().getCount());

		clickRow(quotes, 0);
		// The progress dialog is captured right after the click so the test can check that the
		// failure dismisses it.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.no_network), alert());
		assertFalse(progress.isShowing());
		// A failed rerun must not start the results screen.
		assertEquals(null, shadowOf(quotes).getNextStartedActivity());
	}

	// ---------------------------------------------------------------------------------------------

	private MainMenuActivity logOn() {
		MainMenuActivity menu = start(MainMenuActivity.class);
		// Logon counts as done once the logon screen finishes.
		waitFor(logOn(menu, "demo@uscarhire.example", "demo123")::isFinishing);
		return menu;
	}

	/** Gets a quote at LAX for the default dates and saves the given results rows. */
	private List<ItemQuoteResults> saveQuotes(MainMenuActivity menu, int... rows) {
		// Main menu row 0 opens the quote search, and row 1 opens saved quotes.
		clickRow(menu, 0);
		GetQuoteActivity quote = next(menu, GetQuoteActivity.class);
		click(quote, R.id.get_quote_pickup);
		// The first location is picked for both pickup and drop-off, which the listing test
		// expects to be LAX.
		clickRow(next(quote, LocationSearchActivity.class), 0);
		click(quote, R.id.get_quote_dropoff);
		clickRow(next(quote, LocationSearchActivity.class), 0);
		click(quote, R.id.get_quote_button);
		QuoteResultsActivity results = next(quote, QuoteResultsActivity.class);
		List<ItemQuoteResults> saved = new ArrayList<>();
		for (int row : rows) {
			// The item is read before its row is clicked, so callers can compare the saved rows
			// with what they saved.
			saved.add((ItemQuoteResults) list(results).getAdapter().getItem(row));
			clickRow(results, row);
			QuoteDetailsMenuActivity details = next(results, QuoteDetailsMenuActivity.class);
			click(details, R.id.save_quote_button);
			Dialog progress = ShadowDialog.getLatestDialog();
			// The save runs asynchronously, so the test waits for its progress dialog to close and
			// then requires that no alert was raised, which makes a failed save fail the test.
			waitFor(() -> !progress.isShowing());
			assertFalse(alertShowing());
		}
		return saved;
	}

	private SavedQuotesActivity savedQuotes(MainMenuActivity menu) {
		clickRow(menu, 1);
		return next(menu, SavedQuotesActivity.class);
	}

	private View row(Activity activity, int position) {
		ListView list = list(activity);
		// The list is populated first so that getChildAt has views to return.
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}
}
