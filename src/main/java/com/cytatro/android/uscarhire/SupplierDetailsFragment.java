/*
 * Shows one rental supplier's details for a quoted pickup location and fetches its reviews on
 * request. onCreate reads the quote parameters, the quote result and the supplier details from the
 * host activity's intent. onCreateView renders the supplier's location HTML in a WebView after
 * swapping fixed English phrases for string resources, then loads the logo, shows the average
 * rating and places a map marker. Tapping the menu row starts AsyncCallWS, which fetches reviews
 * off the main thread, parses them and opens ReviewsActivity with the list. The instance is
 * retained, so mTask outlives a rotation and its progress dialog can be reattached to each new
 * view.
 */
package com.cytatro.android.uscarhire;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SupplierDetailsFragment extends Fragment {

    private ItemQuoteParameters mQuoteParameters;
    private ItemQuoteResults mQuoteResultsItem;
    private ItemSupplierDetails mSupplierDetailsItem;
    private GoogleMap mGoogleMap;

    private ItemReviews mReviewItem;
    /**
     * Replaced with a new list on each successful review fetch and then passed to ReviewsActivity;
     * being static, it is shared by every instance of this fragment.
     */
    public static ArrayList<ItemReviews> mReviews;

    public static ImageLoader imageLoader = ImageLoader.getInstance();

    // The call in flight, if any; its progress dialog is shown again on the activity a rotation makes.
    private AsyncCallWS mTask;

    public SupplierDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("devtest", "in SupplierDetailsFragment:onCreate()");

        // The data comes from the host activity's intent extras, not from fragment arguments, so
        // the activity must be started with all three keys below; a missing extras bundle fails
        // here with a NullPointerException.
        Bundle mBundle = getActivity().getIntent().getExtras();

        mQuoteParameters = (ItemQuoteParameters) mBundle.getSerializable("quoteParameters");
        // The key must match, character for character, the one the launching code used to store
        // the quote result.
        mQuoteResultsItem = (ItemQuoteResults) mBundle.getSerializable("quoteResultsIten");
        mSupplierDetailsItem = (ItemSupplierDetails) mBundle.getSerializable("supplierDetailsItem");

        // Retaining the instance keeps the fields, mTask included, alive across a configuration
        // change, so a running review fetch is not lost when the activity is recreated.
        setRetainInstance(true);

        // Without this, onCreateOptionsMenu is not called and the return-to-home item never
        // appears.
        setHasOptionsMenu(true);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.supplier_details_title);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View v = inflater.inflate(R.layout.fragment_supplier_details, container, false);

        final LinearLayout map_panel = (LinearLayout) v.findViewById(R.id.map_panel);
        // The map panel is visible only when Google Play services reports SUCCESS and is hidden
        // for any other status; the map lookup further down runs either way.
        int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

        if (playServicesStatus == ConnectionResult.SUCCESS) {
            map_panel.setVisibility(View.VISIBLE);
        } else {
            map_panel.setVisibility(View.GONE);
        }

        TextView mlocation_name = (TextView) v.findViewById(R.id.location_name);
        mlocation_name.setText(mQuoteParameters.getPickupLocation());

        TextView menu_row_item = (TextView) v.findViewById(R.id.menu_row_item);
        menu_row_item.setText(getResources().getString(R.string.supplier_details_menu_row));
        // Each tap builds a new task, and its constructor makes that task the current mTask.
        menu_row_item.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AsyncCallWS task = new AsyncCallWS(getActivity());
                task.execute();
            }
        });

        String displayString = mSupplierDetailsItem.getLocationHtml();

        // translate

        displayString = displayString.replace("The following supplier is found for this location:", getResources().getString(R.string.location_details_translation_string_1));
        displayString = displayString.replace("The following suppliers are found for this location:", getResources().getString(R.string.location_details_translation_string_2));
        // String.replace swaps every literal, case-sensitive occurrence, so "Address" leaves the
        // lowercase "address" inside the "No address found" sentence untouched.
        displayString = displayString.replace("Address", getResources().getString(R.string.location_details_translation_string_12));
        displayString = displayString.replace("Opening Hours", getResources().getString(R.string.location_details_translation_string_13));
        displayString = displayString.replace("Phone Number", getResources().getString(R.string.location_details_translation_string_14));
        displayString = displayString.replace("No address found for this location.", getResources().getString(R.string.location_details_translation_string_15));
        displayString = displayString.replace("No opening hours found for this location.", getResources().getString(R.string.location_details_translation_string_16));
        displayString = displayString.replace("No phone number found for this location.", getResources().getString(R.string.location_details_translation_string_17));
        displayString = displayString.replace("Mon:", getResources().getString(R.string.location_details_translation_string_3));
        displayString = displayString.replace("Tue:", getResources().getString(R.string.location_details_translation_string_4));
        displayString = displayString.replace("Wed:", getResources().getString(R.string.location_details_translation_string_5));
        displayString = displayString.replace("Thu:", getResources().getString(R.string.location_details_translation_string_6));
        displayString = displayString.replace("Fri:", getResources().getString(R.string.location_details_translation_string_7));
        displayString = displayString.replace("Sat:", getResources().getString(R.string.location_details_translation_string_8));
        displayString = displayString.replace("Sun:", getResources().getString(R.string.location_details_translation_string_9));
        displayString = displayString.replace("Open 24 hours", getResources().getString(R.string.location_details_translation_string_10));
        // " to " is swapped last and matches every space-padded " to " in the HTML, including any
        // inside text that earlier replacements inserted; for example, "Mon: 08:00 to 18:00" has
        // both its day label and its " to " replaced.
        displayString = displayString.replace(" to ", getResources().getString(R.string.location_details_translation_string_11));

        // The result of getCssForWebView is placed ahead of the translated location HTML, in the
        // one string loaded below.
        String webViewData = WebServiceHelper.getCssForWebView() + displayString;

        WebView descriptionWebView = (WebView) v.findViewById(R.id.supplier_description);

        // suppress the white background
        descriptionWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));

        WebSettings webSettings = descriptionWebView.getSettings();
        // Any script contained in the supplier HTML is not run.
        webSettings.setJavaScriptEnabled(false);

        final ProgressBar pb = v.findViewById(R.id.progressBar);

        // The spinner is hidden once the WebView finishes loading the data below; the client is
        // set before loading so that this callback fires for that load.
        descriptionWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (pb != null) {
                    pb.setVisibility(View.GONE);
                }
            }
        });

        // The base URL and history URL are empty, and the page is loaded straight from the string
        // as UTF-8 HTML.
        descriptionWebView.loadDataWithBaseURL("", webViewData, "text/html", "UTF-8", "");

        // Force-dark is requested only where the installed WebView supports the feature; elsewhere
        // the HTML renders with its own colours.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(descriptionWebView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
        }

        // logo
        ImageView supplierLogo = (ImageView) v.findViewById(R.id.supplier_logo);

        // The logo file name is the supplier name lowercased, with spaces written as %20, so a
        // supplier "Big Car" maps to "big%20car.png" under the logos path.
        String logoURL = "https://www.rentals.example/assets/img/logos/" + mQuoteResultsItem.getSupplier().toString().toLowerCase().replace(" ", "%20") + ".png";

        // displayImage loads asynchronously and sets the ImageView when the image arrives.
        imageLoader.displayImage(logoURL, supplierLogo);

        // average rating
        TextView rating = (TextView) v.findViewById(R.id.rating);
        // The average is shown as given, so an average of 4.2 reads "4.2 / 5".
        rating.setText(mSupplierDetailsItem.getAverageRating() + " / 5");

        TextView ratingNote = (TextView) v.findViewById(R.id.rating_note);
        // With a review count of 12, this reads the "based on" string, then " 12 ", then the
        // "reviews" string.
        ratingNote.setText(getString(R.string.supplier_details_based_on) + " " + mSupplierDetailsItem.getReviewCount() + " " + getString(R.string.supplier_details_reviews));

        SupportMapFragment mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // The map comes from a child fragment declared in the layout, so it is found through
        // getChildFragmentManager rather than the activity's manager.
        mGoogleMap = mMapFragment.getMap();

        // Any exception in this block, such as a latitude or longitude that is not a number, is
        // printed and leaves the map with no marker and no camera move; the rest of the view still
        // shows.
        try {
            Float mLat = Float.parseFloat(mSupplierDetailsItem.getLatitude());
            Float mLong = Float.parseFloat(mSupplierDetailsItem.getLongitude());
            LatLng mLatLng = new LatLng(mLat, mLong);
            Marker mSupplierPosition = mGoogleMap.addMarker(new MarkerOptions().position(mLatLng).title(mQuoteResultsItem.getSupplier()).icon(BitmapDescriptorFactory.fromResource(R.drawable.locationmarker)));
            mSupplierPosition.showInfoWindow();
            // The camera is centred on the supplier's position at zoom level 11.
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 11));

        } catch (Exception e) {
            e.printStackTrace();
        }


        // After a rotation, the retained task is still running, but its dialog belonged to the old
        // activity. A new dialog is made for this activity, and onPreExecute is called directly
        // only to show it; this does not restart the task.
        if (mTask != null) {
            mTask.Dialog = new ProgressDialog(getActivity());
            mTask.onPreExecute();
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog's window goes with the activity.
        if (mTask != null) {
            mTask.Dialog.dismiss();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.return_to_home, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up behaves like Back and returns to the previous screen, not to a fixed parent.
                getActivity().onBackPressed();
                return true;

            case R.id.menu_item_return_to_home:
                returnToHomeButtonClicked();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void returnToHomeButtonClicked() {
        Intent i = new Intent(getActivity(), MainMenuActivity.class);
        // CLEAR_TOP finishes the activities above an existing MainMenuActivity in the task, so the
        // user lands back on it.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Runs the review fetch: the dialog shows first, the network call runs on a background thread,
     * and onPostExecute handles the reply on the main thread.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, Void> {
        private ProgressDialog Dialog;
        Context c;
        private String displayText = "";

        public AsyncCallWS(Context context) {
            c = context;
            Dialog = new ProgressDialog(c);
            // Constructing the task registers it as the fragment's current task; onPostExecute
            // clears it.
            mTask = this;
        }

        @Override
        protected Void doInBackground(String... params) {
            // The supplier code and pickup location ID are stored in WebServiceHelper's static
            // fields as well as being passed directly to getReviews.
            WebServiceHelper.mSupplierCode = mQuoteResultsItem.getSupplierCode();
            WebServiceHelper.mPuickupLocationID = mQuoteParameters.getPickupLocationID();

            // The reply is one string: either a sentinel such as "NO_NETWORK" or "NONE", or the
            // "^"-separated review records parsed in onPostExecute.
            displayText = WebServiceHelper.getReviews(c.getApplicationContext(), "", "0", "10", mQuoteResultsItem.getSupplierCode(), mQuoteParameters.getPickupLocationID());

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so it stays up until onPostExecute or onDestroyView
            // dismisses it.
            Dialog.setMessage(getString(R.string.getting_details_message));
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Cleared first, so a view recreated from now on does not reshow the dialog.
            mTask = null;

            // Only this branch dismisses the dialog and returns early; "NO_NETWORK", "NONE" and
            // the success path all fall through to the dismiss at the end.
            if (displayText.equals("Error occured")) {
                // error
                WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.xml_error));
                Dialog.dismiss();
                return;
            } else if (displayText.equals("NO_NETWORK")) {
                // error
                WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.no_network));
            } else if (displayText.equals("NONE")) {
                // error

                WebServiceHelper.showToast(getActivity().getApplicationContext(), Toast.LENGTH_LONG, getString(R.string.xml_error));

            } else {

                // success: parse the returned reviews and show them

                mReviews = new ArrayList<ItemReviews>();

                // '^' and '|' are regex metacharacters, so both splits escape them. Each record
                // needs at least 10 '|'-separated fields, and field 0 is skipped. The -1 keeps
                // trailing empty fields, so a record ending in empty fields still has all ten. For
                // example, "a|1|d|SC|Name|Loc|CC|Car|4|text" gives id "1" and rating "4".
                String results[] = displayText.split("\\^");

                for (int i = 0; i < results.length; i++) {
                    String reviewFields[] = results[i].split("\\|", -1);

                    // A fresh item is made for each record; the field only ever holds the latest
                    // one.
                    mReviewItem = new ItemReviews();
                    mReviewItem.setId(reviewFields[1].toString());
                    mReviewItem.setDateAdded(reviewFields[2].toString());
                    mReviewItem.setSupplierCode(reviewFields[3].toString());
                    mReviewItem.setSupplierName(reviewFields[4].toString());
                    mReviewItem.setLocationName(reviewFields[5].toString());
                    mReviewItem.setCarCode(reviewFields[6].toString());
                    mReviewItem.setCarDescription(reviewFields[7].toString());
                    mReviewItem.setRating(reviewFields[8].toString());

                    // translate special XML characters
                    String dateAdded = reviewFields[9].toString();

                    dateAdded = WebServiceHelper.translateSpecialXmlCharacters(dateAdded);

                    mReviewItem.setDateAddedBase(dateAdded);

                    mReviews.add(mReviewItem);
                }

                Intent i = new Intent(getActivity(), ReviewsActivity.class);

                Bundle mBundle = new Bundle();
                // The whole list travels to ReviewsActivity as a Serializable extra under
                // "reviews", so each ItemReviews has to be serializable too.
                mBundle.putSerializable("reviews", mReviews);

                i.putExtras(mBundle);

                startActivity(i);

            }

            Dialog.dismiss();
        }
    }

}
