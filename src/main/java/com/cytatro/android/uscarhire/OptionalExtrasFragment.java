/*
 * Shows one optional extra for a quote and lets the user add it or leave it out. The choice of
 * extra depends on whether the quote result's USLocation is "0": that test picks the logo, name,
 * price message and HTML details page. onCreate reads the mode, inclusion flag, quote parameters
 * and quote result from the activity intent, and onCreateView builds the screen from them. The
 * checkbox keeps mEraIncluded at -1 or 0, and the Done button carries that value on to
 * ReserveVehicleActivity or simply closes the screen, depending on the mode.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

public class OptionalExtrasFragment extends Fragment {

	/**
	 * Mode passed in by the caller; only "QUOTETOBOOK" and "QUOTERESULTS" are tested, and any
	 * other value makes Done just finish the activity.
	 */
	private String mMode;
	/**
	 * 0 means the extra is not included; the checkbox stores -1 when it is, and any nonzero value
	 * passed in shows the box as checked.
	 */
	private int mEraIncluded = 0;
	private ItemQuoteParameters mQuoteParameters;
	private ItemQuoteResults mQuoteResultsItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The intent must carry extras with all four keys; "eraIncluded" is unboxed from Integer,
		// so a missing value throws a NullPointerException here.
		Bundle extras = getActivity().getIntent().getExtras();
		mMode = (String) extras.getSerializable("mode");
        mEraIncluded = (Integer) extras.getSerializable("eraIncluded");
		mQuoteParameters = (ItemQuoteParameters) extras.getSerializable("quoteParameters");
		mQuoteResultsItem = (ItemQuoteResults) extras.getSerializable("quoteResultsItem");

		//Retain fragment across activity configuration changes
		setRetainInstance(true);

		//Pass the onOptionsItemSelected events to the Fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		getActivity().setTitle(R.string.optional_extras_title);

        //Enable the UP icon on the ActionBar
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled( true );

		View view = inflater.inflate(R.layout.fragment_optional_extras, parent, false);
        ImageView supplierLogo = (ImageView) view.findViewById(R.id.optional_extras_logo);
		TextView productMessage = (TextView) view.findViewById(R.id.optional_extras_price_message);
		TextView productName = (TextView) view.findViewById(R.id.optional_extras_name);

		int supplierLogoID;

		// Any USLocation other than "0" shows the quote result's extras price; "0" shows the ERP
		// price instead, and the same test at the WebView load must stay in step.
		if (!mQuoteResultsItem.getUSLocation().equals("0")) {
            // getIdentifier looks the drawable up by name at run time, so the logo must exist
            // under that name in the package's resources.
            supplierLogoID = view.getResources().getIdentifier("@drawable/era_trans", "drawable", view.getContext().getPackageName());
            productName.setText(getString(R.string.optional_extras_name_era));
            // The price is inserted into the localized format string through its toString text.
            productMessage.setText(String.format(getString(R.string.optional_extras_message_era),
					mQuoteResultsItem.getExtras().toString()));
		}
		else {
            supplierLogoID = view.getResources().getIdentifier("@drawable/erplogo", "drawable", view.getContext().getPackageName());
			productName.setText(getString(R.string.optional_extras_name_erp));
			productMessage.setText(String.format(getString(R.string.optional_extras_message_erp),
					mQuoteResultsItem.getERPPrice().toString()));
		}
        supplierLogo.setImageResource(supplierLogoID);

		CheckBox addProductCheckbox = (CheckBox) view.findViewById(R.id.optional_extras_price_add_question);

		// Only 0 counts as unchecked, so an incoming 1 and an incoming -1 both show the box as
		// checked.
		if (mEraIncluded == 0)
			addProductCheckbox.setChecked(false);
		else
			addProductCheckbox.setChecked(true);

		addProductCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
                    // Checked is stored as -1 rather than 1, and that value is what later reaches
                    // ReserveVehicleFragment or ReserveVehicleActivity.
                    mEraIncluded = -1;
				}
				else {
					mEraIncluded = 0;
				}
                // In QUOTETOBOOK mode the booking screen already exists, so each toggle is pushed
                // straight to it through a static setter. In QUOTERESULTS mode the value is
                // instead carried forward by the Done button.
                if (mMode.equals("QUOTETOBOOK"))
                    ReserveVehicleFragment.setEraSelected(mEraIncluded);
			}
		});

		Button doneButton = (Button) view.findViewById(R.id.optional_extras_done_button);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("test", mMode);
                // Rebuilds the same four extras that onCreate read, with the mode kept as
                // QUOTERESULTS and the current flag. This lets ReserveVehicleActivity see the
                // choice made here; in any other mode, finishing returns to the previous screen.
                if (mMode.equals("QUOTERESULTS"))	 {
                    Intent intent = new Intent(getActivity(), ReserveVehicleActivity.class);
                    Bundle extras = new Bundle();
                    extras.putSerializable("mode", "QUOTERESULTS");
                    extras.putSerializable("eraIncluded", mEraIncluded);
                    extras.putSerializable("quoteParameters", mQuoteParameters);
                    extras.putSerializable("quoteResultsItem", mQuoteResultsItem);
                    intent.putExtras(extras);
                    startActivity(intent);
                }
                else
					getActivity().finish();
			}
		});

        // CSS header prepended to whichever HTML string is loaded below, so both pages share one
        // style.
        final String head = WebServiceHelper.getCssForWebView();

        WebView text = (WebView) view.findViewById(R.id.optional_extra_details_webview);
        // An alpha of 1 out of 255 makes the background almost fully transparent, so the
        // fragment's layout shows through behind the text.
        text.setBackgroundColor(Color.argb(1, 0, 0, 0));
        WebSettings webSettings = text.getSettings();
        webSettings.setJavaScriptEnabled(false);  //Don't allow JS code to be executed

        //Force dark mode on where the WebView supports it
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(text.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
        }

        //Display a transparent web page to display the text
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // The progress bar stays visible until the page finishes loading; the null check allows
        // layouts that do not contain it.
        text.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        // Empty base and history URLs are passed, so the page loads from the string alone, with no
        // network origin.
        if (!mQuoteResultsItem.getUSLocation().equals("0"))
            text.loadDataWithBaseURL("", head + getString(R.string.optional_extra_details_era_html), "text/html", "UTF-8", "");
        else
            text.loadDataWithBaseURL("", head + getString(R.string.optional_extra_details_erp_html), "text/html", "UTF-8", "");

		return view;
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP removes every activity above an existing MainMenuActivity on the
	 * back stack instead of stacking a new menu on top.
	 */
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
			// Up is handled like Back, so it returns to whichever screen opened this one rather
			// than to a fixed parent.
			case android.R.id.home:  //UP icon clicked
				getActivity().onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
