/*
 * Shows one FAQ entry, received as an ItemFaqCategory under "faqDetail" in the launching Intent:
 * its title goes in a TextView and its description is rendered as HTML in a WebView. onCreate
 * reads the entry once, since the instance is retained across configuration changes, and
 * onCreateView rebuilds the views from it for each new activity. The description is prefixed with
 * shared CSS and rendered with JavaScript off. A progress bar is hidden when loading ends.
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
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

public class FAQDetailFragment extends Fragment
{
	// Used for selection of FAQ record from Category FAQ details
	private ItemFaqCategory mFAQCategoryDetailsItem;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Get FAQ selected from FAQCategoryDetailFragment
		mFAQCategoryDetailsItem = (ItemFaqCategory) getActivity().getIntent().getExtras().getSerializable("faqDetail");
	
		// Handle configuration changes
		setRetainInstance(true);

		// Set options overflow menu to appear in the header
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
	{
		getActivity().setTitle(R.string.faq_detail_title);

		// Set up of the back button so that it gets redirected to home
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		View v = inflater.inflate(R.layout.fragment_faq_detail, parent, false);

		// Show FAQ Title
		TextView titleTextView = (TextView) v.findViewById(R.id.faq_title);
		titleTextView.setText(mFAQCategoryDetailsItem.getTitle().toString());

		// Concatenate CSS and FAQ description
		String content = WebServiceHelper.getCssForWebView() + mFAQCategoryDetailsItem.getDescription().toString();

		// Show FAQ Description
		WebView faqDetailWebView = (WebView) v.findViewById(R.id.faq_detail);
		// Alpha 1 of 255 leaves the WebView almost fully transparent, so the layout behind it
		// shows through.
		faqDetailWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
		// Disable JavaScript usage
		faqDetailWebView.getSettings().setJavaScriptEnabled(false);
		final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		faqDetailWebView.setWebViewClient(new WebViewClient()
		{
			public void onPageFinished(WebView view, String url)
			{
				// The listener captures the final local, and this check covers a layout that has
				// no progress bar.
				if (progressBar != null)
	                progressBar.setVisibility(View.GONE);
	        }
		});
		// Empty base and history URLs mean the page is built only from the content string.
		faqDetailWebView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");

		// The dark setting is applied only when the installed WebView reports support for it.
		if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
			WebSettingsCompat.setForceDark(faqDetailWebView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
		}

		return v;
	}

	public void returnToHomeButtonClicked()
	{
		Intent intent = new Intent(getActivity(), MainMenuActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		// Inflate the menu
		inflater.inflate(R.menu.return_to_home, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_item_return_to_home:
				returnToHomeButtonClicked();
				return true;
			case android.R.id.home:
				// Up behaves as Back here, returning to whichever screen launched this one.
				getActivity().onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

}
