/*
 * Exercises the FAQ, reviews, contact and about screens. Each test starts the main menu, taps a
 * row, and then reads list rows, dialogs, toasts, web views and started intents. Several tests
 * turn the screen with rotateDuringCall while a fetch runs, to show that the result reaches the
 * recreated activity. The reviews tests expect 28 reviews, served newest first in pages of ten.
 * The last test stops the service and checks that each screen reports no network and opens
 * nothing.
 */
package com.cytatro.android.uscarhire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** FAQ, reviews, contact us and about us, from the main menu against the stand-in. */
public class InfoTest extends AppTestBase {

	/**
	 * Row positions in the main menu list, matching the screen table in MainMenuTest.
	 */
	private static final int FAQ = 3, REVIEWS = 4, ABOUT = 6, CONTACT = 7;

	@Test
	public void faqCategoryListsItsQuestionsAndAQuestionShowsItsAnswer() {
		// The controller is kept so that rotateDuringCall can recreate this screen.
		ActivityController<FAQCategoriesActivity> screen = screenFromMenu(FAQ, FAQCategoriesActivity.class);
		FAQCategoriesActivity first = screen.get();
		assertEquals(Arrays.asList("Booking your car", "Insurance & excess", "At the rental desk", "Changes & cancellations"),
				rowTexts(first, R.id.faq_categories_detail));

		// Turned while the category's questions are fetched.
		FAQCategoriesActivity categories = rotateDuringCall(screen, () -> clickRow(first, 1));
		FAQCategoryDetailActivity questions = next(categories, FAQCategoryDetailActivity.class);
		assertEquals(Arrays.asList("What does CDW mean?", "What is the excess?", "Do I need extra insurance in Mexico?"),
				rowTexts(questions, R.id.faq_categories_detail));
		// The title is read with rowTexts, which also requires one laid-out view for each adapter
		// item.
		assertEquals("Insurance & excess", rowTexts(questions, R.id.faq_category_title).get(0));

		clickRow(questions, 2);
		FAQDetailActivity answer = next(questions, FAQDetailActivity.class);
		assertEquals("Do I need extra insurance in Mexico?", text(answer, R.id.faq_title));
		// The answer is loaded as HTML data, not by URL, so webData reads the last
		// loadDataWithBaseURL call.
		assertTrue(webData(answer, R.id.faq_detail).contains("Mexican law requires third party liability insurance"));
	}

	@Test
	public void faqSearchFindsTheTermAndReportsAnEmptyTermOrNoMatch() {
		FAQCategoriesActivity categories = fromMenu(FAQ, FAQCategoriesActivity.class);
		// An empty term is refused with its own message, before any search runs.
		type(categories, R.id.faq_categories_search_term, "");
		click(categories, R.id.faq_categories_search_button);
		assertEquals(categories.getString(R.string.faq_categories_empty_search), alert());

		// A term with no match gives the search error rather than an empty list.
		type(categories, R.id.faq_categories_search_term, "hovercraft");
		click(categories, R.id.faq_categories_search_button);
		assertEquals(categories.getString(R.string.faq_categories_search_error), alert());

		// The upper-case term still finds its questions, so the search ignores case.
		type(categories, R.id.faq_categories_search_term, "VOUCHER");
		click(categories, R.id.faq_categories_search_button);
		FAQCategoryDetailActivity found = next(categories, FAQCategoryDetailActivity.class);
		assertEquals(Arrays.asList("How do I book a car?", "What do I need to bring to the rental desk?"),
				rowTexts(found, R.id.faq_categories_detail));
	}

	@Test
	public void reviewsPageOnWithoutRepeatsAndAReviewShowsItsDetails() {
		ReviewsActivity reviews = fromMenu(REVIEWS, ReviewsActivity.class);
		// First page: ids 28 down to 19, which is ten reviews, newest first.
		assertEquals(ids(28, 19), reviewIds(reviews));
		// The newest review: Amelia Hughes's van at Miami.
		assertEquals("Miami International Airport (MIA)", rowTexts(reviews, R.id.locationName).get(0));
		assertEquals("Passenger Van", rowTexts(reviews, R.id.carDescription).get(0));

		// Each load appends the next ten: 20 after the first tap, then the remaining 8 to make 28.
		loadNext10(reviews);
		waitFor(() -> reviewIds(reviews).size() == 20);
		assertEquals(ids(28, 9), reviewIds(reviews));
		loadNext10(reviews);
		waitFor(() -> reviewIds(reviews).size() == 28);
		assertEquals(ids(28, 1), reviewIds(reviews));
		assertEquals("Los Angeles International Airport (LAX)", rowTexts(reviews, R.id.locationName).get(27));
		loadNext10(reviews);
		// A fourth load finds nothing left. The screen shows the error toast and keeps all 28
		// rows.
		waitFor(() -> reviews.getString(R.string.xml_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(28, reviewIds(reviews).size());
		// Cancel goes back to the first page, and the next tap loads the second again.
		click(reviews, R.id.reviews_search_cancel_button);
		assertEquals(ids(28, 19), reviewIds(reviews));
		loadNext10(reviews);
		waitFor(() -> reviewIds(reviews).size() == 20);
		assertEquals(ids(28, 9), reviewIds(reviews));

		// Review 23, sixth from the top: a redacted name.
		clickRow(reviews, 5);
		ReviewDetailsActivity details = next(reviews, ReviewDetailsActivity.class);
		assertEquals("Orlando International Airport (MCO)", text(details, R.id.locationName));
		assertEquals("Economy", text(details, R.id.carDescription));
		assertEquals("Name withheld by request", text(details, R.id.review_customer_name));
		assertEquals("Chevrolet Spark", text(details, R.id.review_vehicle_driven));
		assertEquals("Fine for the price, but the car was not very clean inside.", text(details, R.id.review_comments));
	}

	@Test
	public void reviewSearchListsTheMatchesAndCancelRestoresTheList() {
		ActivityController<ReviewsActivity> screen = screenFromMenu(REVIEWS, ReviewsActivity.class);
		ReviewsActivity first = screen.get();
		type(first, R.id.reviews_search_term, "");
		click(first, R.id.reviews_search_button);
		assertEquals(first.getString(R.string.reviews_empty_search), alert());

		type(first, R.id.reviews_search_term, "orlando");
		// Turned while the search runs.
		ReviewsActivity reviews = rotateDuringCall(screen, () -> click(first, R.id.reviews_search_button));
		waitFor(() -> reviewIds(reviews).size() == 4);
		// The four matches come in descending id order, like the full list.
		assertEquals(Arrays.asList("23", "10", "9", "8"), reviewIds(reviews));
		assertEquals(Arrays.asList("Economy", "Intermediate", "Standard SUV", "Passenger Van"),
				rowTexts(reviews, R.id.carDescription));
		// All the matches are listed, so there is no next page of them.
		loadNext10(reviews);
		waitFor(() -> reviews.getString(R.string.xml_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("23", "10", "9", "8"), reviewIds(reviews));

		click(reviews, R.id.reviews_search_cancel_button);
		// Cancel empties the search box as well as restoring the first page.
		assertEquals("", text(reviews, R.id.reviews_search_term));
		assertEquals(ids(28, 19), reviewIds(reviews));
	}

	@Test
	public void contactUsOpensTheFaqAndReviewsAndAnEmailChooser() {
		ActivityController<ContactUsActivity> screen = screenFromMenu(CONTACT, ContactUsActivity.class);
		ContactUsActivity first = screen.get();
		// Turned while the FAQ categories are fetched.
		ContactUsActivity contact = rotateDuringCall(screen, () -> click(first, R.id.faq_button));
		FAQCategoriesActivity categories = next(contact, FAQCategoriesActivity.class);
		assertEquals(4, rowTexts(categories, R.id.faq_categories_detail).size());

		click(contact, R.id.reviews_button);
		ReviewsActivity reviews = next(contact, ReviewsActivity.class);
		assertEquals(ids(28, 19), reviewIds(reviews));
		// The adapter's item is read directly, to check every parsed field of the newest review
		// and not only the fields the row shows.
		ItemReviews newest = (ItemReviews) list(reviews).getAdapter().getItem(0);
		assertEquals(Arrays.asList("SL", "Sunline Car Rental", "Miami International Airport (MIA)", "FVAR", "Passenger Van", "5"),
				Arrays.asList(newest.getSupplierCode(), newest.getSupplierName(), newest.getLocationName(), newest.getCarCode(),
						newest.getCarDescription(), newest.getRating()));
		assertEquals("Passenger Van", rowTexts(reviews, R.id.carDescription).get(0));

		click(contact, R.id.email_button);
		// The email button starts a chooser titled with send_email, wrapping a SENDTO intent with
		// a mailto URI.
		Intent chooser = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(contact.getString(R.string.send_email), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto", email.getData().getScheme());
		assertEquals("info@rentals.example", email.getData().getSchemeSpecificPart());
	}

	@Test
	public void aboutUsShowsTheAboutPageTheServiceServes() throws Exception {
		AboutUsActivity about = fromMenu(ABOUT, AboutUsActivity.class);
		// The about page is loaded by URL, built from the web service base string plus AboutUs.
		String url = shadowOf((WebView) about.findViewById(R.id.aboutUsWebView)).getLastLoadedUrl();
		assertEquals(about.getString(R.string.web_service_url) + "AboutUs", url);
		// Opens the same URL over the network, so the test also checks that the service answers it
		// with the about page.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("About US Car Hire"));
		}
	}

	@Test
	public void infoScreensReportNoNetworkWhenTheServiceIsDown() {
		// All three screens are opened while the service is up, so only the taps after stop meet
		// the stopped service.
		FAQCategoriesActivity categories = fromMenu(FAQ, FAQCategoriesActivity.class);
		ReviewsActivity reviews = fromMenu(REVIEWS, ReviewsActivity.class);
		ContactUsActivity contact = fromMenu(CONTACT, ContactUsActivity.class);
		service.stop();

		clickRow(categories, 0);
		assertEquals(app.getString(R.string.no_network), alert());
		type(reviews, R.id.reviews_search_term, "miami");
		click(reviews, R.id.reviews_search_button);
		assertEquals(app.getString(R.string.no_network), alert());
		// A failed search keeps the ten rows of the first page in place.
		assertEquals(10, reviewIds(reviews).size());
		clickRow(reviews, 0);
		assertEquals(app.getString(R.string.no_network), alert());
		click(contact, R.id.reviews_button);
		assertEquals(app.getString(R.string.no_network), alert());
		// No screen is started after the failed fetch.
		assertEquals(null, shadowOf(contact).getNextStartedActivity());
	}

	// ---------------------------------------------------------------------------------------------

	private <T extends Activity> T fromMenu(int row, Class<T> screen) {
		// Same as screenFromMenu, but returns the activity for tests that do not need the
		// controller.
		return screenFromMenu(row, screen).get();
	}

	/**
	 * Starts a new main menu on each call, taps the row, and returns the controller of the screen
	 * it opened, so callers can recreate that screen.
	 */
	private <T extends Activity> ActivityController<T> screenFromMenu(int row, Class<T> screen) {
		MainMenuActivity menu = start(MainMenuActivity.class);
		clickRow(menu, row);
		return nextScreen(menu, screen);
	}

	/** Waits for a message dialog (not the progress dialog), gives its text and closes it. */

	private List<String> rowTexts(Activity activity, int id) {
		// Reads the given text view from each laid-out child. The final check fails when the list
		// has laid out fewer children than the adapter holds, so no row is silently skipped.
		ListView list = list(activity);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		}
		assertEquals(list.getAdapter().getCount(), texts.size());
		return texts;
	}

	private List<String> reviewIds(Activity reviews) {
		ListView list = list(reviews);
		List<String> ids = new ArrayList<>();
		// Reads ids from the adapter items rather than the views, so it counts every loaded review
		// whether it is laid out or not.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.add(((ItemReviews) list.getAdapter().getItem(i)).getId());
		}
		return ids;
	}

	/**
	 * Counts down, inclusive at both ends: ids(28, 19) gives "28" through "19", ten strings.
	 */
	private static List<String> ids(int from, int to) {
		List<String> ids = new ArrayList<>();
		for (int i = from; i >= to; i--) {
			ids.add(String.valueOf(i));
		}
		return ids;
	}

	private void loadNext10(Activity reviews) {
		ListView list = list(reviews);
		// The load-more control is in the last laid-out row. The checks require it to be shown
		// there and not in the first row.
		View more = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.reviews_load_next_10_reviews);
		assertEquals(View.VISIBLE, more.getVisibility());
		assertFalse(list.getChildAt(0).findViewById(R.id.reviews_load_next_10_reviews).getVisibility() == View.VISIBLE);
		more.performClick();
		// Idled so the tap's posted work runs. The rows arrive later, which is why each load is
		// followed by waitFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String webData(Activity activity, int id) {
		// Returns the data string of the web view's last loadDataWithBaseURL call.
		return shadowOf((WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}
}
