/*
 * Shows one location's details. onCreate takes the ItemLocationDetails stored under
 * "locationDetails" in the host activity's intent. onCreateView puts its name in a TextView and
 * its HTML in a WebView, with fixed English phrases swapped for string resources and a CSS header
 * in front. The map button either reports missing Google Play services or forwards the same
 * details object to LocationMapActivity. The options menu turns the up arrow into back and a
 * return-to-home item into a jump to MainMenuActivity with FLAG_ACTIVITY_CLEAR_TOP.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class LocationDetailsFragment extends Fragment{

	private ItemLocationDetails mLocationDetails;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If the intent has no extras, getExtras returns null and this throws; the cast throws if
		// the stored object is of another type.
		mLocationDetails = (ItemLocationDetails) getActivity().getIntent().getExtras().getSerializable("locationDetails");

		// A retained fragment keeps this field across configuration changes, so the intent is read
		// only when the fragment is first created.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,Bundle savedInstanceState) {
		// The host must be an AppCompatActivity with a support action bar, since the cast and the
		// setDisplayHomeAsUpEnabled call have no checks.
		getActivity().setTitle(R.string.location_details_title);
		((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		View v = inflater.inflate(R.layout.fragment_location_details, parent,false);

		// parseFloat throws on a null or non-numeric latitude, so such data stops the view from
		// being built.
		float latFloat = Float.parseFloat(mLocationDetails.getLatitude());

		if(latFloat ==0){
			// The longitude is only parsed when the latitude is zero
			Float.parseFloat(mLocationDetails.getLongitude());
		}

		TextView locationName = (TextView) v.findViewById(R.id.location_name);
		locationName.setText(mLocationDetails.getLocationName());

		// Each replace is case-sensitive, swaps every occurrence and works on the previous result,
		// so order matters. For example "Mon: 08:00 to 18:00" becomes the string_3 text, " 08:00",
		// the string_11 text and "18:00". Because " to " runs last, it also rewrites any " to " in
		// text put in by earlier steps.
		String html = mLocationDetails.getLocationHtml().
				replace("The following supplier is found for this location:", getResources().getString(R.string.location_details_translation_string_1)).replace("The following suppliers are found for this location:", getResources().getString(R.string.location_details_translation_string_2)).replace("Address", getResources().getString(R.string.location_details_translation_string_12)).replace("Opening Hours", getResources().getString(R.string.location_details_translation_string_13)).replace("Phone Number", getResources().getString(R.string.location_details_translation_string_14)).replace("No address found for this location.", getResources().getString(R.string.location_details_translation_string_15)).replace("No opening hours found for this location.", getResources().getString(R.string.location_details_translation_string_16)).replace("No phone number found for this location.",getResources().getString(R.string.location_details_translation_string_17)).replace("Mon:", getResources().getString(R.string.location_details_translation_string_3)).replace("Tue:", getResources().getString(R.string.location_details_translation_string_4)).replace("Wed:", getResources().getString(R.string.location_details_translation_string_5)).replace("Thu:", getResources().getString(R.string.location_details_translation_string_6)).replace("Fri:", getResources().getString(R.string.location_details_translation_string_7)).replace("Sat:", getResources().getString(R.string.location_details_translation_string_8)).replace("Sun:", getResources().getString(R.string.location_details_translation_string_9)).replace("Open 24 hours", getResources().getString(R.string.location_details_translation_string_10)).replace(" to ", getResources().getString(R.string.location_details_translation_string_11));

		String mimeType = "text/html";
		String encoding = "UTF-8";
		String header  = WebServiceHelper.getCssForWebView();
		html = header+html;

		WebView webView = (WebView) v.findViewById(R.id.location_description);
		// Alpha 1 of 255 makes the background nearly transparent, so the layout behind shows
		// through.
		webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
		WebSettings s = webView.getSettings();
		s.setJavaScriptEnabled(false);
		
		//add progress bar
		final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		// The spinner is hidden once the page has loaded; the null check allows a layout without
		// that view.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		webView.loadDataWithBaseURL("", html, mimeType, encoding,"");
		if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
			// Force dark rendering where supported
			WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
		}

		final Button button = (Button) v.findViewById(R.id.viewOnMap);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Any result other than SUCCESS, whether services are missing, disabled or out of
				// date, shows the dialog and no map is opened.
				if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity())!=ConnectionResult.SUCCESS) {
					WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.no_google_play_services));
				}else{

				Intent i = new Intent(getActivity(),LocationMapActivity.class);
				i.putExtra(LocationMapActivity.EXTRA_RUN_ID, 0);
				Bundle mBundle = new Bundle();
				// The details go on under the same "locationDetails" key, which the map fragment
				// reads back from its activity's intent.
				mBundle.putSerializable("locationDetails", mLocationDetails);
				i.putExtras(mBundle);	
				startActivity(i);
				}
			}
		});

		return v;
	}

	//If the user clicks on return to home on actionbar then this is the method that will get called
	public void returnToHomeButtonClicked(){
		Intent i = new Intent(getActivity(),MainMenuActivity.class);
		//When we call this previous activities will be closed and even if user presses back then the previous activity will not be loaded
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
		switch(item.getItemId()){
		// The up arrow enabled in onCreateView acts like the back button.
		case android.R.id.home:
			getActivity().onBackPressed();
			return true;
		case R.id.menu_item_return_to_home:
			returnToHomeButtonClicked();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}


}
