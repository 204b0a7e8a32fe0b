/*
 * Shows how a quoted car hire must be paid for, as an HTML page in a WebView. onCreate reads the
 * quote from the hosting activity's intent extras into a field, and onCreateView must come after
 * it: it builds headings and paragraphs from that quote's payment narrative and booking type,
 * prepends shared CSS and loads the result. The options menu adds a return-to-main-menu item, and
 * the up button acts as back.
 */
package com.cytatro.android.uscarhire;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

public class PaymentDetailsFragment extends Fragment {
	/**
	 * Set once in onCreate from the "quoteResultsItem" extra; onCreateView dereferences it without
	 * a null check, so the activity must be started with that extra.
	 */
	private ItemQuoteResults mQuoteResultsItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle receivedIntentInfo = getActivity().getIntent().getExtras();
		mQuoteResultsItem = (ItemQuoteResults) receivedIntentInfo.getSerializable("quoteResultsItem");
		Log.e("devtemp", "Booking type: " + mQuoteResultsItem.getBookingType());

		// Retained across configuration changes, so the extras are read only once.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		getActivity().setTitle(R.string.payment_details_title);

		(((AppCompatActivity)getActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
		View contextView = inflater.inflate(R.layout.fragment_payment_details, parent, false);

		// Two English phrases are swapped for localized strings first, then each piece separated
		// by the literal "ZORZ" becomes one payment option. For example, "A ZORZ B" gives two
		// pieces, rendered as Option 1 and Option 2; text without the separator gives a
		// one-element array.
		String[] paymentStrings = mQuoteResultsItem.getPaymentNarrative().toString()
				.replace("Full amount of", getResources().getString(R.string.reserve_vehicle_payment_full_amount))
				.replace("is due now", getResources().getString(R.string.reserve_vehicle_payment_due_now))
				.split("ZORZ");
		String combinedHtml = "";
		// No need to add the "Option x" headings if there is just 1 item
		if (paymentStrings.length == 1) {
			combinedHtml =
					  "<h3>"
					+ "Payment"
					+ "</h3>"
					+ "<p>"
					+ paymentStrings[0]
					+ "</p>";
		} else {
			// Loop through each payment option
			for (int i=0; i<=paymentStrings.length-1; i++) {
				combinedHtml = combinedHtml
						+ "<h3>"
						+ "Option " + (i+1)
						+ "</h3>"
						+ "<p>"
						+ paymentStrings[i]
						+ "</p>";
			}
		}

		String paymentNotes;

		// Booking types "1" and "2" only get the first note
		if (mQuoteResultsItem.getBookingType().equals("1") | mQuoteResultsItem.getBookingType().equals("2")) {
			paymentNotes = "<p>" + getString(R.string.payment_details_notes_1) + "</p>";
		} else {
			// Any other booking type gets the second note, plus the third note only when the split
			// above produced several options.
			paymentNotes = "<p>" + getString(R.string.payment_details_notes_2) + "</p>";

			// Only show the bit about keeping the same price if there are 2 or more payment options
			if (paymentStrings.length > 1) {
				paymentNotes = paymentNotes + "<p>" + getString(R.string.payment_details_notes_3) + "</p>";
			}
		}

		paymentNotes = "<h3>Notes</h3>"
		+ "<p>"
				+ paymentNotes
				+ "</p>";

		combinedHtml = combinedHtml + paymentNotes;

		// Add the CSS info to the text
		combinedHtml = WebServiceHelper.getCssForWebView() + combinedHtml;

		WebView paymentWebView = (WebView)contextView.findViewById(R.id.payment_details);
		// An alpha of 1 out of 255 leaves the background almost fully transparent, so the layout
		// behind the page shows through.
		paymentWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
		WebSettings webSettings = paymentWebView.getSettings();
		webSettings.setJavaScriptEnabled(false);
		// Declared final so the anonymous client can hide the bar once the page has loaded; the
		// null check covers a layout without the bar.
		final ProgressBar progressBar = (ProgressBar) contextView.findViewById(R.id.progressBar);
		paymentWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		paymentWebView.loadDataWithBaseURL("", combinedHtml, "text/html", "UTF-8", "");

		// WebSettingsCompat.setForceDark throws on WebView builds without the feature, so it is
		// only called after this check.
		if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
			// Force dark rendering of the page content
			WebSettingsCompat.setForceDark(paymentWebView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
		}

		return contextView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.return_to_home, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The return-to-home item and the action bar's up arrow are consumed here; any other item
		// goes to the superclass.
		switch (item.getItemId()) {
			case R.id.menu_item_return_to_home:
				returnToHomeButtonClicked();
				return true;
			case android.R.id.home:
				getActivity().onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	public void returnToHomeButtonClicked() {
		// Go to the main menu screen
		Intent intent = new Intent(getActivity(), MainMenuActivity.class);
		// With CLEAR_TOP, an existing main menu instance in the task is brought forward and the
		// activities above it are finished, rather than another copy being stacked on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}


}
