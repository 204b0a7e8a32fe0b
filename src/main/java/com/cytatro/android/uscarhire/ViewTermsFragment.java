/*
 * Shows one of three documents for a rental quote, chosen by the launching intent's data string:
 * the excess policy, the fuel policy or the terms and conditions. onCreate reads that string and
 * the serialized quote item from the intent once. Because the instance is retained, each
 * onCreateView after a rotation rebuilds the WebView from those same fields. The two policies are
 * HTML text from the quote item with the shared CSS put in front, while the terms page is fetched
 * from the item's URL behind a progress dialog that follows the page-load callbacks.
 */
package com.cytatro.android.uscarhire;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

public class ViewTermsFragment extends Fragment {

    private ProgressDialog Dialog;
    private ItemQuoteResults mQuoteResultsItem;
    String mType = "";
    
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across rotation, so onCreate and its intent reads run once while
        // onCreateView runs again for each new activity.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        
        //Get the Type the user wants to view.  TERMS, FUEL, or EXCESS
        mType = getActivity().getIntent().getData().toString();

        // The quote item arrives serialized under the "quoteResultsItem" extra; its policy texts
        // and its terms URL feed every page type.
        mQuoteResultsItem = (ItemQuoteResults)getActivity().getIntent().getExtras().getSerializable("quoteResultsItem");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only an exact, case-sensitive match sets a title; any other type string leaves the
        // activity title unchanged, and the branches below then load nothing into the WebView.
        if (mType.equals("EXCESS")) {
            getActivity().setTitle(R.string.view_terms_excess_title);
        }
 
        if (mType.equals("TERMS")) {
            getActivity().setTitle(R.string.view_terms_terms_title);
        }
        
        if (mType.equals("FUEL")) {
            getActivity().setTitle(R.string.view_terms_fuel_title);
        }
        
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View view = inflater.inflate(R.layout.fragment_view_terms, container, false);        
        // Made on the activity that shows this view, and reused by the TERMS page callbacks for
        // every page load of it.
        Dialog = new ProgressDialog(getActivity());
        String cssStyles = WebServiceHelper.getCssForWebView();
        WebView mTerms = (WebView) view.findViewById(R.id.viewTermsWebView);
        // Alpha 1 of 255 keeps the view almost fully see-through, so the layout background shows
        // behind the page.
        mTerms.setBackgroundColor(Color.argb(1, 0, 0, 0)); //transparent

        //Disable JavaScript
        mTerms.getSettings().setJavaScriptEnabled(false);
        
        //Enable Dark Theme
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            // Forces dark rendering where the installed WebView supports it; on older WebViews the
            // page keeps its own colours.
            WebSettingsCompat.setForceDark(mTerms.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
        }
        
        //Display Types
        if (mType.equals("EXCESS")) {
            // Pinch zoom stays on while the on-screen zoom buttons are hidden; the fuel and terms
            // branches set the same pair.
            mTerms.getSettings().setBuiltInZoomControls(true);
            mTerms.getSettings().setDisplayZoomControls(false);

            // An empty policy string shows the localized excess error text instead; either way the
            // shared CSS is put in front so both render with the same styles.
            if (mQuoteResultsItem.getExcessPolicy().equals(""))
                mTerms.loadDataWithBaseURL("", cssStyles + getString(R.string.view_terms_excess_error), "text/html", "UTF-8", "");
            else
                mTerms.loadDataWithBaseURL("", cssStyles + mQuoteResultsItem.getExcessPolicy(), "text/html", "UTF-8", "");
        }
        
        if (mType.equals("TERMS")) {
            // These callbacks only apply to the terms page: each page start shows the shared
            // dialog, which back cannot close until onPageFinished dismisses it, and a load error
            // is reported through WebServiceHelper's dialog.
            mTerms.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return false;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    Dialog.setMessage(getString(R.string.about_us_progress_message));
                    Dialog.setCancelable(false);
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

            // Overview mode with a wide viewport lays the remote page out at its full width, then
            // zooms out until it fits the screen.
            mTerms.getSettings().setLoadWithOverviewMode(true);
            mTerms.getSettings().setUseWideViewPort(true);
            mTerms.getSettings().setBuiltInZoomControls(true);
            mTerms.getSettings().setDisplayZoomControls(false);
            
            // Unlike the other two types, this content comes over the network from the quote
            // item's terms URL.
            mTerms.loadUrl(mQuoteResultsItem.getTandCURL());
        }
        
        if (mType.equals("FUEL")) {
            mTerms.getSettings().setBuiltInZoomControls(true);
            mTerms.getSettings().setDisplayZoomControls(false);

            // Same pattern as the excess branch: empty fuel policy text falls back to the fuel
            // error string.
            if (mQuoteResultsItem.getFuelPolicy().equals(""))
                mTerms.loadDataWithBaseURL("", cssStyles + getString(R.string.view_terms_fuel_error), "text/html", "UTF-8", "");
            else
                mTerms.loadDataWithBaseURL("", cssStyles + mQuoteResultsItem.getFuelPolicy(), "text/html", "UTF-8", "");
        }
        
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog's window goes with the activity; the page loaded again in the new view shows
        // the new one.
        Dialog.dismiss();
    }
    
    //Home button action
    public void returnToHomeButtonClicked() {
        // FLAG_ACTIVITY_CLEAR_TOP finishes every activity above an existing MainMenuActivity in
        // the task, so pressing back from the menu cannot return to this screen.
        Intent returnToHome = new Intent(getActivity(), MainMenuActivity.class);
        returnToHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // needed to remove back button actions
        startActivity(returnToHome);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.return_to_home, menu);
    }
    
    //Menu Options
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the home menu item and the action bar up arrow; every other item goes to the
        // default handling, which returns false.
        switch (item.getItemId()) {
            case R.id.menu_item_return_to_home:
                returnToHomeButtonClicked();
                return true;
            // Up behaves like back, returning to whichever screen opened this one rather than to a
            // fixed parent.
            case android.R.id.home: //up navigation action
                getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
