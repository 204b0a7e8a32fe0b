/*
 * Reads the HTML once in onCreate from the hosting activity's intent. Each onCreateView puts the
 * shared CSS before that HTML and loads the result into a WebView with JavaScript off, asking for
 * dark rendering where the WebView supports it. The action bar has a return-to-home item that
 * clears back to the main menu, and the up arrow acts like Back.
 */
package com.cytatro.android.uscarhire;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

/**
 * Shows the HTML summary of a quote's extra costs (the estimated package cost or what is payable
 * locally), passed by QuoteResultsFragment in the String extra "htmlToDisplay".
 */
public class ExtraCostsSummaryFragment extends Fragment {
	/**
	 * Kept by the retained fragment across rotation, so a rebuilt view reuses it without reading
	 * the intent again.
	 */
	private String mHtmlToDisplay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Assumes the activity was started with extras holding this key; the value comes back as a
		// Serializable and is cast to String.
		mHtmlToDisplay = (String) getActivity().getIntent().getExtras().getSerializable("htmlToDisplay");

		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		getActivity().setTitle(R.string.extra_costs_summary_title);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		View v = inflater.inflate(R.layout.fragment_extra_costs_summary, parent, false);

		// The shared CSS leads the document, as on the other HTML screens
		String content = WebServiceHelper.getCssForWebView() + mHtmlToDisplay;

		WebView summaryWebView = (WebView) v.findViewById(R.id.extra_costs_summary_webview);
		// Almost fully transparent, so the layout background shows behind the page
		summaryWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
		summaryWebView.getSettings().setJavaScriptEnabled(false);
		// The page is built from this string rather than fetched, so this load does not go to the
		// network.
		summaryWebView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");

		// setForceDark may only be called where the WebView reports FORCE_DARK, so older WebViews
		// keep their normal colours.
		if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
			WebSettingsCompat.setForceDark(summaryWebView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
		}

		return v;
	}

	public void returnToHomeButtonClicked() {
		Intent i = new Intent(getActivity(), MainMenuActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.return_to_home, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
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
}
