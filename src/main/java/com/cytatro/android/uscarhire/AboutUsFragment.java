package com.cytatro.android.uscarhire;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Shows the company's about page, which the web service serves under "AboutUs", with a progress
 * dialog while it loads and an error dialog if it cannot be loaded.
 */
public class AboutUsFragment extends Fragment {

	private ProgressDialog Dialog;
	private WebView mAboutUs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		getActivity().setTitle(R.string.about_us_title);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		View v = inflater.inflate(R.layout.fragment_about_us, parent, false);

		// Made with each view, so that after a rotation it belongs to the current activity.
		Dialog = new ProgressDialog(getActivity());
		Dialog.setMessage(getString(R.string.about_us_progress_message));
		Dialog.setCancelable(false);

		mAboutUs = (WebView) v.findViewById(R.id.aboutUsWebView);
		// With a client set and no shouldOverrideUrlLoading, links open in this WebView.
		mAboutUs.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Dialog.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Dialog.dismiss();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.about_us_load_error));
			}
		});

		mAboutUs.loadUrl(getString(R.string.web_service_url) + "AboutUs");

		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the page's callbacks, which would otherwise show dialogs on a screen that is gone.
		Dialog.dismiss();
		mAboutUs.destroy();
	}

	public void returnToHomeButtonClicked() {
		Intent intent = new Intent(getActivity(), MainMenuActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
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
