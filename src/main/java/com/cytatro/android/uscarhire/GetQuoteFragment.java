/*
 * Collects the inputs for a car hire quote search, runs the search in the background, and opens
 * QuoteResultsActivity with the parsed results. The form is filled from
 * WebServiceHelper.quoteDetails, a seven-entry list in this order: licence, currency, pickup
 * date-time, dropoff date-time, pickup location, dropoff location, age. Each search writes that
 * list back, so the next visit to the screen starts from the last search. Dates come back from
 * DatePickerFragment through onActivityResult. Location names come back through the static
 * getLocationInput, which writes to the views kept from the latest onCreateView. The quote button
 * checks the dates and starts AsyncCallWS. Its onPostExecute splits the pipe-delimited result
 * lines into quote and filter lists and hands them on.
 */
package com.cytatro.android.uscarhire;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * A retained fragment: its field values, including the chosen dates and any search in flight,
 * outlive the activity when a configuration change recreates it.
 */
public class GetQuoteFragment extends Fragment {

    private static final String DROPOFF_DATE = "date";
    private static final String DROPOFF_TIME = "time";
    private static final String PICKUP_DATE = "date";
    private static final String PICKUP_TIME = "time";
    /**
     * The same request code is used by both date pickers; onActivityResult tells pickup from
     * dropoff by the returned type extra, not by this code.
     */
    private static final int REQUEST_DATE = 0;

    /**
     * Preference keys written when the quote button is pressed.
     */
    public static final String PREF_LICENCE = "licence";
    public static final String PREF_CURRENCY = "currency";
    /**
     * Intent extra key for LocationSearchActivity; its value is "PICKUP" or "DROPOFF", the same
     * strings getLocationInput later receives.
     */
    public static final String PICKUP_LOCATION_TYPE = "type";

    /**
     * Static so the static getLocationInput can reach them; they refer to the views made by the
     * most recent onCreateView.
     */
    private static TextView mPickupLocationTextView;
    private static TextView mDropoffLocationTextView;

    private Spinner mCurrencySpinner;
    private Spinner mLicenceSpinner;
    private Spinner mPickupTimeSpinner;
    private Spinner mDropoffTimeSpinner;
    private Spinner mAgeSpinner;

    /**
     * These hold the chosen days; the hours chosen in the time spinners are merged into them only
     * inside doInBackground.
     */
    private Date mPickupDate;
    private Date mDropoffDate;

    private int mPickupHour;
    private int mDropoffHour;

    private TextView mPickupDateTextView;
    private TextView mDropoffDateTextView;

    LinearLayout mQuoteCurrency;

    /**
     * Filled by onPostExecute and replaced with new lists on each successful search; the quote
     * list itself is not put in the results bundle, so it is reachable only through this static
     * field.
     */
    public static ArrayList<ItemQuoteResults> mQuoteResults;
    public static ArrayList<ItemQuoteResultsFilter> mQuoteResultsCarTypes, mQuoteResultsSuppliers, mQuoteResultsPassengers,
            mQuoteResultsDoors, mQuoteResultTransmission;
    /**
     * Scratch items, reassigned to a new object for each parsed line before being added to their
     * lists.
     */
    private ItemQuoteResultsFilter mQuoteResultsCarTypesItem, mQuoteResultsSuppliersItem, mQuoteResultsPassengersItem,
            mQuoteResultsDoorsItem, mQuoteResultsTransmissionItem;
    private ItemQuoteResults mQuoteResultsItem;

    /**
     * Built in doInBackground and passed to QuoteResultsActivity as "quoteParameters".
     */
    private ItemQuoteParameters mQuoteParameters;
    /**
     * Set to "NONE" before each parse and replaced only when a PEAKDATESMESSAGE line arrives.
     */
    private String mPeakDatesMessage;

    private ImageView mProgressAnimation;

    // The search in flight, if any; its progress dialog is shown again on the activity a rotation makes.
    private AsyncCallWS mTask;

    /**
     * Orders filter items by description while ignoring case, because both sides are upper-cased
     * first; for example "economy" versus "Compact" compares "ECONOMY" with "COMPACT", so Compact
     * sorts first. It is used for both car types and suppliers.
     */
    public static Comparator<ItemQuoteResultsFilter> CarTypeComparator = new Comparator<ItemQuoteResultsFilter>() {
        @Override
        public int compare(ItemQuoteResultsFilter s1, ItemQuoteResultsFilter s2) {
            return s1.getDescription().toUpperCase().compareTo(s2.getDescription().toUpperCase());
        }
    };

    //**************************************************************************************************************************************************************
    //
    // Required startup methods, for example onCreate, onCreateView, onCreateOptionsMenu, setupActionBar and onOptionsItemSelected
    //
    //**************************************************************************************************************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setRetainInstance keeps this object across rotations, so onCreate runs once per fragment
        // instance while onCreateView runs for every new activity; setHasOptionsMenu is needed for
        // onCreateOptionsMenu to be called.
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // Resets the shared result filters to their "all" values, so a new search screen starts
        // unfiltered.
        WebServiceHelper.mCarTypeFilter = "All car types";
        WebServiceHelper.mHireTypeFilter = "All hire types";
        WebServiceHelper.mSupplierFilter = "All suppliers";
        WebServiceHelper.mPassengersFilter = "Any number of passengers";
        WebServiceHelper.mDoorsFilter = "Any number of doors";
        WebServiceHelper.mTransmissionFilter = "Any transmission";
        WebServiceHelper.mSippFilter = "All Sipps";
    }

    /**
     * Builds the form each time the activity is created. Saved details are loaded first so that
     * every widget below can be set from quoteDetails.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.get_quote_title);
        // The up arrow enabled here is handled as android.R.id.home in onOptionsItemSelected.
        setupActionBar();
        View v = inflater.inflate(R.layout.fragment_get_quote, container, false);

        //Load saved quote details
        WebServiceHelper.getQuoteDetails(getActivity());

        // The "00" in these patterns is literal text, not a pattern letter. sdtf parses a stored
        // value only when its minutes read "00", and tf formats any time as a whole hour: a date
        // at 09:40 gives "09:00", which is the form of the time spinner entries.
        SimpleDateFormat sdtf = new SimpleDateFormat("dd/MM/yyyy HH:00");
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat tf = new SimpleDateFormat("HH:00");

        // The retained instance keeps the dates chosen across a rotation; a new screen starts from
        // the saved search.
        if (mPickupDate == null) {
            // Fallback dates: pickup is seven days from now and dropoff seven days after that,
            // fourteen days from now. A stored value that fails to parse leaves the matching
            // fallback in place.
            Date now = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(now);
            c.add(Calendar.DATE, 7);
            mPickupDate = c.getTime();
            c.add(Calendar.DATE, 7);
            mDropoffDate = c.getTime();

            try {
                mPickupDate = sdtf.parse(WebServiceHelper.quoteDetails.get(2));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Log.e("devtemp", mPickupDate + "");

            try {
                mDropoffDate = sdtf.parse(WebServiceHelper.quoteDetails.get(3));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        //
        // Licence spinner
        //
        mLicenceSpinner = (Spinner) v.findViewById(R.id.get_quote_licence);
        // The saved licence is selected by looking up its position in the spinner's adapter; a
        // null or empty saved value selects the fixed position 16 instead.
        if (WebServiceHelper.quoteDetails.get(0) != null && !WebServiceHelper.quoteDetails.get(0).equals("")) {
            ArrayAdapter myAdap = (ArrayAdapter) mLicenceSpinner.getAdapter();
            int spinnerPosition = myAdap.getPosition(WebServiceHelper.quoteDetails.get(0));
            mLicenceSpinner.setSelection(spinnerPosition);
        } else {
            mLicenceSpinner.setSelection(16);
        }
        // This listener uses mQuoteCurrency and mCurrencySpinner, which are assigned a few lines
        // further down. That works because the callback runs only after onCreateView has returned
        // and the spinner has been laid out.
        mLicenceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                //
                // Toggle visibility of currency
                //
                if (mLicenceSpinner.getSelectedItem().equals("Canada") || mLicenceSpinner.getSelectedItem().equals("United States")) {
                    mQuoteCurrency.setVisibility(View.GONE);
                } else {
                    mQuoteCurrency.setVisibility(View.VISIBLE);
                }

                //
                // Update currency if needed
                //
                if (mLicenceSpinner.getSelectedItem().equals("Argentina") || mLicenceSpinner.getSelectedItem().equals("Brazil")
                        || mLicenceSpinner.getSelectedItem().equals("Canada") || mLicenceSpinner.getSelectedItem().equals("Dominican Republic")
                        || mLicenceSpinner.getSelectedItem().equals("Iceland") || mLicenceSpinner.getSelectedItem().equals("Mexico")
                        || mLicenceSpinner.getSelectedItem().equals("United States") || mLicenceSpinner.getSelectedItem().equals("Other Central American Country")
                        || mLicenceSpinner.getSelectedItem().equals("Other South American Country") || mLicenceSpinner.getSelectedItem().equals("Rest Of World")) {
                    mCurrencySpinner.setSelection(1);
                } else if (mLicenceSpinner.getSelectedItem().equals("Germany") || mLicenceSpinner.getSelectedItem().equals("France")
                        || mLicenceSpinner.getSelectedItem().equals("Ireland") || mLicenceSpinner.getSelectedItem().equals("Netherlands")) {
                    mCurrencySpinner.setSelection(2);
                } else {
                    mCurrencySpinner.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        //
        // Currency spinner
        //
        mQuoteCurrency = (LinearLayout) v.findViewById(R.id.quote_currency);
        // The saved currency is restored by adapter position, in the same way as the licence; a
        // null or empty saved value selects position 0.
        mCurrencySpinner = (Spinner) v.findViewById(R.id.get_quote_currency);
        if (WebServiceHelper.quoteDetails.get(1) != null && !WebServiceHelper.quoteDetails.get(1).equals("")) {
            ArrayAdapter myAdap = (ArrayAdapter) mCurrencySpinner.getAdapter();
            int spinnerPosition = myAdap.getPosition(WebServiceHelper.quoteDetails.get(1));
            mCurrencySpinner.setSelection(spinnerPosition);
        } else {
            mCurrencySpinner.setSelection(0);
        }

        //
        // Pickup date
        //
        mPickupDateTextView = (TextView) v.findViewById(R.id.get_quote_date_from);
        // The text view shows only the day; the hour is chosen in the time spinner.
        mPickupDateTextView.setText(sdf.format(mPickupDate));
        // Opens the date picker with type "PICKUP" and the current pickup date. Setting this
        // fragment as its target routes the chosen date to onActivityResult with REQUEST_DATE.
        mPickupDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                DatePickerFragment dialog = DatePickerFragment.newInstance("PICKUP",
                        getString(R.string.get_quote_pickupdate_popup_header), mPickupDate);
                dialog.setTargetFragment(GetQuoteFragment.this, REQUEST_DATE);
                dialog.show(fm, "date");
            }
        });

        //
        // Pickup time
        //
        mPickupHour = WebServiceHelper.getHourFromDate(mPickupDate);
        // The spinner entry is found by matching the whole-hour text of the date, for example
        // "14:00"; getHourFromDate above also records the hour in mPickupHour.
        mPickupTimeSpinner = (Spinner) v.findViewById(R.id.get_quote_pickup_time);
        ArrayAdapter myAdap = (ArrayAdapter) mPickupTimeSpinner.getAdapter();
        int spinnerPosition = myAdap.getPosition(tf.format(mPickupDate));
        mPickupTimeSpinner.setSelection(spinnerPosition);

        //
        // Dropoff date
        //
        mDropoffDateTextView = (TextView) v.findViewById(R.id.get_quote_date_to);
        mDropoffDateTextView.setText(sdf.format(mDropoffDate));
        // Same as the pickup picker, but with type "DROPOFF" and the dropoff date, so
        // onActivityResult updates the other field.
        mDropoffDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                DatePickerFragment dialog = DatePickerFragment.newInstance("DROPOFF",
                        getString(R.string.get_quote_dropoffdate_popup_header), mDropoffDate);
                dialog.setTargetFragment(GetQuoteFragment.this, REQUEST_DATE);
                dialog.show(fm, "date");
            }
        });

        //
        // Dropoff time
        //
        mDropoffHour = WebServiceHelper.getHourFromDate(mDropoffDate);
        // The dropoff hour spinner is matched by whole-hour text, just like the pickup one.
        mDropoffTimeSpinner = (Spinner) v.findViewById(R.id.get_quote_dropoff_time);
        ArrayAdapter myAdap2 = (ArrayAdapter) mDropoffTimeSpinner.getAdapter();
        int spinnerPosition2 = myAdap2.getPosition(tf.format(mDropoffDate));
        mDropoffTimeSpinner.setSelection(spinnerPosition2);

        //
        // Pickup location button
        //
        mPickupLocationTextView = (TextView) v.findViewById(R.id.get_quote_pickup);
        // Entry 4 of quoteDetails holds the last pickup location name. The search screen returns
        // its choice through getLocationInput, not as an activity result.
        mPickupLocationTextView.setText(WebServiceHelper.quoteDetails.get(4));
        mPickupLocationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LocationSearchActivity.class);
                intent.putExtra(PICKUP_LOCATION_TYPE, "PICKUP");
                // An empty transaction is added to the fragment back stack before the search
                // activity starts.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null).commit();
                startActivity(intent);
            }
        });

        //
        // Dropoff location button
        //
        mDropoffLocationTextView = (TextView) v.findViewById(R.id.get_quote_dropoff);
        mDropoffLocationTextView.setText(WebServiceHelper.quoteDetails.get(5));
        // Same flow as the pickup location, with type "DROPOFF"; the text starts from entry 5 of
        // quoteDetails.
        mDropoffLocationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LocationSearchActivity.class);
                intent.putExtra(PICKUP_LOCATION_TYPE, "DROPOFF");
                getActivity().getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null).commit();
                startActivity(intent);
            }
        });

        //
        // Age spinner
        //
        mAgeSpinner = (Spinner) v.findViewById(R.id.get_quote_age);
        // Entry 6 of quoteDetails holds the saved age, which is matched to its position in the age
        // adapter.
        ArrayAdapter myAdap4 = (ArrayAdapter) mAgeSpinner.getAdapter();
        int spinnerPosition4 = myAdap4.getPosition(WebServiceHelper.quoteDetails.get(6));
        mAgeSpinner.setSelection(spinnerPosition4);

        //
        //Quote button
        //
        Button button = (Button) v.findViewById(R.id.get_quote_button);
        // Saves the licence and currency preferences synchronously with commit. It then runs three
        // date checks in order: pickup in the past, dropoff in the past, pickup after dropoff.
        // Only the first failing check shows a dialog. For example, a past pickup together with a
        // dropoff earlier than the pickup shows only the pickup message. The search starts only if
        // no check fails.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Save prefs
                PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
                        .edit()
                        .putString(PREF_LICENCE, mLicenceSpinner.getSelectedItem().toString())
                        .commit();

                PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
                        .edit()
                        .putString(PREF_CURRENCY, mCurrencySpinner.getSelectedItem().toString())
                        .commit();

                // Works as a "YES"/"NO" flag so that at most one error dialog is shown per press.
                String anyDateErrorShown = "NO";

                //If from date before current date, return warning
                Date now = new Date();
                // The checks compare the stored dates as they are; the hours chosen in the
                // spinners have not been merged into them yet.
                if (now.after(mPickupDate)) {
                    WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.get_quote_pickup_date_error));
                    anyDateErrorShown = "YES";
                }

                //If to date before current date, return warning
                now = new Date();
                if (now.after(mDropoffDate)) {
                    // Skipped when the pickup check has already shown a dialog.
                    if (anyDateErrorShown.equals("NO")) {
                        WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.get_quote_dropoff_date_error));
                        anyDateErrorShown = "YES";
                    }
                }

                //If from date after to date, return warning
                if (mPickupDate.after(mDropoffDate)) {
                    if (anyDateErrorShown.equals("NO")) {
                        WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.get_quote_pickup_dropoff_error));
                        anyDateErrorShown = "YES";
                    }
                }

                if (anyDateErrorShown.equals("NO")) {
                    // The constructor registers the task in mTask. execute then calls onPreExecute
                    // on the UI thread, which shows the progress dialog before doInBackground
                    // starts.
                    AsyncCallWS task = new AsyncCallWS(getActivity());
                    task.execute();
                }
            }
        });

        // After a rotation, the retained task's dialog belonged to the old activity. Calling
        // onPreExecute directly builds and shows a new dialog on the new activity. It does not
        // restart the background work.
        if (mTask != null) {
            mTask.onPreExecute();
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog's window goes with the activity.
        if (mTask != null) {
            // The next direct onPreExecute call from onCreateView replaces alertDialog with a new
            // dialog.
            mTask.alertDialog.dismiss();
        }
    }

    /**
     * Results other than RESULT_OK are ignored. A new pickup date later than the current dropoff
     * moves the dropoff to seven days after the pickup: a pickup 10 days ahead with a dropoff 8
     * days ahead makes the dropoff 17 days ahead. A new dropoff date is stored as given; its order
     * against the pickup is checked when the quote button is pressed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return;

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat tf = new SimpleDateFormat("HH:00");
        SimpleDateFormat hf = new SimpleDateFormat("HH");

        if (requestCode == REQUEST_DATE) {
            // The type and date come back as serializable extras under these keys, as set by
            // DatePickerFragment.
            String type = (String) data.getSerializableExtra("com.cytatro.android.uscarhire.type");
            Date date = (Date) data.getSerializableExtra("com.cytatro.android.uscarhire.date");

            if (type.equals("PICKUP")) {
                mPickupDate = date;
                mPickupDateTextView.setText(sdf.format(date));
                if (mDropoffDate.before(mPickupDate)) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(mPickupDate);
                    c.add(Calendar.DATE, 7);
                    mDropoffDate = c.getTime();
                    mDropoffDateTextView.setText(sdf.format(mDropoffDate));
                }
            }

            if (type.equals("DROPOFF")) {
                mDropoffDate = date;
                mDropoffDateTextView.setText(sdf.format(date));
            }

            // Writes the returned type, date and hour to the log at error level under the tag
            // "devtemp".
            Log.e("devtemp", "********************************************");
            Log.e("devtemp", "Type returned: " + type.toString());
            Log.e("devtemp", "Date returned: " + sdf.format(date));
            Log.e("devtemp", "Time returned: " + tf.format(date));
            Log.e("devtemp", "********************************************");

        }
    }

    /**
     * Requires the host to be an AppCompatActivity with a support action bar.
     */
    private void setupActionBar() {

        ActionBar mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);

    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing MainMenuActivity in the task to the front and
     * finishes the activities above it.
     */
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

    /**
     * Up behaves like the Back button; the return-to-home item goes to the main menu; any other
     * item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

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

    //**************************************************************************************************************************************************************
    //
    // Other required methods, for example getLocationInput
    //
    //**************************************************************************************************************************************************************

    public static void getLocationInput(String locationType, String locationText) {
        // locationType must be non-null; values other than "PICKUP" and "DROPOFF" change nothing.
        // The static views must already have been set by onCreateView.
        if (locationType.equals("PICKUP")) {
            mPickupLocationTextView.setText(locationText);
        }
        if (locationType.equals("DROPOFF")) {
            mDropoffLocationTextView.setText(locationText);
        }
    }

    //**************************************************************************************************************************************************************
    //
    // Asynctasks
    //
    //**************************************************************************************************************************************************************

    private class AsyncCallWS extends AsyncTask<String, Void, Void> {

        /**
         * The progress dialog, rebuilt by each onPreExecute call and dismissed in onPostExecute or
         * onDestroyView.
         */
        AlertDialog.Builder builder;
        AlertDialog alertDialog;

        /**
         * Lines returned by runQuote. The first line is either a status word or the start of data;
         * data lines begin with a tag such as "QUOTES|".
         */
        ArrayList<String> resultsList = new ArrayList<String>();

        /**
         * Holds the first result line, which onPostExecute compares with the known status words.
         */
        private String displayText = "";

        Context c;
        private ProgressDialog Dialog;

        /**
         * Registering in mTask lets a recreated view show the progress dialog again; onPostExecute
         * clears it.
         */
        public AsyncCallWS(Context context) {
            c = context;
            Dialog = new ProgressDialog(c);
            mTask = this;
        }


        /**
         * Joins each day with its spinner hour into "dd/MM/yyyy HH:mm" text and parses it back, so
         * the stored dates now include the hour; a parse failure keeps the previous date. The same
         * text is saved in quoteDetails and fed to the quote service.
         */
        @Override
        protected Void doInBackground(String... params) {

            SimpleDateFormat sdtf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            String pickupDateWithTime = sdf.format(mPickupDate) + " " + mPickupTimeSpinner.getSelectedItem();
            String dropoffDateWithTime = sdf.format(mDropoffDate) + " " + mDropoffTimeSpinner.getSelectedItem();
            try {
                mPickupDate = sdtf.parse(pickupDateWithTime);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mDropoffDate = sdtf.parse(dropoffDateWithTime);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Location IDs are looked up from the names shown in the location views.
            String pickupLocationID = WebServiceHelper.getLocationIDForLocationName(mPickupLocationTextView.getText().toString());
            String dropoffLocationID = WebServiceHelper.getLocationIDForLocationName(mDropoffLocationTextView.getText().toString());

            // The hire type is always "1", both here and in the runQuote call below.
            mQuoteParameters = new ItemQuoteParameters();

            mQuoteParameters.setLicence(mLicenceSpinner.getSelectedItem().toString());
            mQuoteParameters.setCurrency(mCurrencySpinner.getSelectedItem().toString());
            mQuoteParameters.setHireType("1");
            mQuoteParameters.setPickupDate(mPickupDate);
            mQuoteParameters.setDropoffDate(mDropoffDate);
            mQuoteParameters.setPickupLocation(mPickupLocationTextView.getText().toString());
            mQuoteParameters.setDropoffLocation(mDropoffLocationTextView.getText().toString());
            mQuoteParameters.setPickupLocationID(pickupLocationID);
            mQuoteParameters.setDropoffLocationID(dropoffLocationID);
            mQuoteParameters.setAge(mAgeSpinner.getSelectedItem().toString());

            //Store quote details
            WebServiceHelper.quoteDetails.set(0, mLicenceSpinner.getSelectedItem().toString());
            WebServiceHelper.quoteDetails.set(1, mCurrencySpinner.getSelectedItem().toString());
            // The spinner entries end in ":00", so these strings match the "dd/MM/yyyy HH:00"
            // pattern that onCreateView parses on the next visit.
            WebServiceHelper.quoteDetails.set(2, pickupDateWithTime);
            WebServiceHelper.quoteDetails.set(3, dropoffDateWithTime);
            WebServiceHelper.quoteDetails.set(4, mPickupLocationTextView.getText().toString());
            WebServiceHelper.quoteDetails.set(5, mDropoffLocationTextView.getText().toString());
            WebServiceHelper.quoteDetails.set(6, mAgeSpinner.getSelectedItem().toString());

            //Persist values
            WebServiceHelper.saveQuoteDetails(c.getApplicationContext());

            //Call quote service
            resultsList = WebServiceHelper.runQuote(c.getApplicationContext(), mLicenceSpinner.getSelectedItem().toString(), mPickupLocationTextView.getText().toString(), pickupLocationID,
                    dropoffLocationID, sdtf.format(mPickupDate), sdtf.format(mDropoffDate), "1", mCurrencySpinner.getSelectedItem().toString(),
                    mAgeSpinner.getSelectedItem().toString(), Locale.getDefault().getLanguage().toString().toUpperCase());
            // runQuote must return at least one line. The language passed above is the device
            // language upper-cased: "en" becomes "EN".
            displayText = resultsList.get(0);

            // Results travel to onPostExecute through resultsList and displayText, not through the
            // return value.
            return null;
        }


        /**
         * Runs on the UI thread before the background work, and is also called directly from
         * onCreateView after a rotation. Each call builds a new custom dialog with an animated
         * progress image.
         */
        @Override
        protected void onPreExecute() {

            LayoutInflater inflater = getActivity().getLayoutInflater();
            final View dialogView = inflater.inflate(R.layout.dialog_progress, null);

            builder = new AlertDialog.Builder(getActivity());
            builder.setView(dialogView);
            alertDialog = builder.create();

            mProgressAnimation = (ImageView) dialogView.findViewById(R.id.progress_animation);
            // Clears the image so only the animated background shows.
            mProgressAnimation.setImageBitmap(null);
            mProgressAnimation.setBackgroundResource(R.anim.progress_indicator_animation);
            final AnimationDrawable mailAnimation = (AnimationDrawable) mProgressAnimation.getBackground();
            // Starting the animation is posted so it runs after the view is attached and laid out,
            // rather than while the dialog is still being built.
            mProgressAnimation.post(new Runnable() {
                public void run() {
                    if (mailAnimation != null) {
                        mailAnimation.start();
                    }
                }
            });
            alertDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Cleared first, so a view created after this point does not show the progress dialog
            // again.
            mTask = null;
            // The user may have left the screen while the quote ran (Back cancels the progress
            // dialog); then there is nothing to show it on.
            if (getActivity() == null) {
                return;
            }
            // "Error occured", "NO_NETWORK" and "NONE" each map to a message dialog; any other
            // first line is treated as data.
            if (displayText.equals("Error occured")) {
                WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.xml_error));
            } else if (displayText.equals("NO_NETWORK")) {
                WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.no_network));
            } else if (displayText.equals("NONE")) {
                WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.get_quote_fail));
            } else {
                mQuoteResults = new ArrayList<ItemQuoteResults>();
                mQuoteResultsCarTypes = new ArrayList<ItemQuoteResultsFilter>();
                mQuoteResultsSuppliers = new ArrayList<ItemQuoteResultsFilter>();
                mQuoteResultsPassengers = new ArrayList<ItemQuoteResultsFilter>();
                mQuoteResultsDoors = new ArrayList<ItemQuoteResultsFilter>();
                mQuoteResultTransmission = new ArrayList<ItemQuoteResultsFilter>();
                mPeakDatesMessage = "NONE";

                for (int i = 0; i < resultsList.size(); i++) {

                    // A QUOTES line needs at least 52 pipe-separated fields, with index 0 being
                    // the tag. Because String.split drops trailing empty strings, the last field
                    // must be non-empty for fields[51] to exist.
                    if (resultsList.get(i).startsWith("QUOTES|")) {
                        String[] fields = resultsList.get(i).split("\\|");

                        mQuoteResultsItem = new ItemQuoteResults();
                        mQuoteResultsItem.setId(fields[1]);
                        mQuoteResultsItem.setSupplierCode(fields[2]);
                        mQuoteResultsItem.setSupplier(fields[3]);
                        mQuoteResultsItem.setCarType(fields[4]);
                        // Text fields that may carry escaped characters go through
                        // translateSpecialXmlCharacters; codes and numbers are stored as received.
                        mQuoteResultsItem.setDisplayCurrencySymbol(WebServiceHelper.translateSpecialXmlCharacters(fields[5]));
                        mQuoteResultsItem.setDisplayTotalPrice(fields[6]);
                        mQuoteResultsItem.setClassName(fields[7]);
                        mQuoteResultsItem.setExampleCar(fields[8]);
                        mQuoteResultsItem.setLuggage(fields[9]);
                        mQuoteResultsItem.setPassengers(fields[10]);
                        mQuoteResultsItem.setDoors(fields[11]);
                        mQuoteResultsItem.setAirCon(fields[12]);
                        mQuoteResultsItem.setAutomatic(fields[13]);
                        mQuoteResultsItem.setNarrative(fields[14]);
                        mQuoteResultsItem.setCurrency(fields[15]);
                        mQuoteResultsItem.setTotalCharge(fields[16]);
                        mQuoteResultsItem.setBestValueIcon(fields[17]);
                        mQuoteResultsItem.setSaveTimeIcon(fields[18]);
                        mQuoteResultsItem.setUpgradeIcon(fields[19]);
                        mQuoteResultsItem.setLocationTypeIcon(fields[20]);
                        mQuoteResultsItem.setChoiceLocationIcon(fields[21]);
                        mQuoteResultsItem.setEightWeeksNotice(fields[22]);
                        mQuoteResultsItem.setPaymentNarrative(WebServiceHelper.translateSpecialXmlCharacters(fields[23]));
                        mQuoteResultsItem.setExtras(fields[24]);
                        mQuoteResultsItem.setBookingType(fields[25]);
                        mQuoteResultsItem.setRateQualifier(fields[26]);
                        mQuoteResultsItem.setTotalNet(fields[27]);
                        mQuoteResultsItem.setDollarVendorRateID(fields[28]);
                        mQuoteResultsItem.setACHExtras(fields[29]);
                        mQuoteResultsItem.setHireType(fields[30]);
                        mQuoteResultsItem.setCarImageUrl(WebServiceHelper.translateSpecialXmlCharacters(fields[31]));
                        mQuoteResultsItem.setInclusions(fields[32]);
                        mQuoteResultsItem.setExcessPolicy(WebServiceHelper.translateSpecialXmlCharacters(fields[33]));
                        mQuoteResultsItem.setFuelPolicy(WebServiceHelper.translateSpecialXmlCharacters(fields[34]));
                        mQuoteResultsItem.setTandCURL(WebServiceHelper.translateSpecialXmlCharacters(fields[35]));
                        mQuoteResultsItem.setUSLocation(fields[36]);
                        mQuoteResultsItem.setHireTypeText(fields[37]);
                        mQuoteResultsItem.setHireTypeLongText(WebServiceHelper.translateSpecialXmlCharacters(fields[38]));
                        mQuoteResultsItem.setShortSipp(fields[39]);
                        mQuoteResultsItem.setERPPrice(fields[40]);
                        mQuoteResultsItem.setDropChargeNarrative(WebServiceHelper.translateSpecialXmlCharacters(fields[41]));
                        mQuoteResultsItem.setDropChargeCurrency(fields[42]);
                        mQuoteResultsItem.setDropCharge(fields[43]);
                        mQuoteResultsItem.setCountryID(fields[44]);
                        mQuoteResultsItem.setQuoteID(fields[45]);
                        mQuoteResultsItem.setRating(fields[46]);
                        mQuoteResultsItem.setEstimatedPackageCost(fields[47]);
                        mQuoteResultsItem.setTotalMandatoryCosts(fields[48]);
                        mQuoteResultsItem.setTotalMandatoryCurrency(fields[49]);
                        mQuoteResultsItem.setEstimatedPackageCostSummary(WebServiceHelper.translateSpecialXmlCharacters(fields[50]));
                        mQuoteResultsItem.setPayableLocallySummary(WebServiceHelper.translateSpecialXmlCharacters(fields[51]));

                        mQuoteResults.add(mQuoteResultsItem);
                    }

                    // CARTYPES and SUPPLIERS lines take the code from index 2 and the description
                    // from index 3; index 1 is not read.
                    if (resultsList.get(i).startsWith("CARTYPES|")) {
                        String[] fields = resultsList.get(i).split("\\|");

                        mQuoteResultsCarTypesItem = new ItemQuoteResultsFilter();
                        mQuoteResultsCarTypesItem.setCode(fields[2]);
                        mQuoteResultsCarTypesItem.setDescription(fields[3]);

                        mQuoteResultsCarTypes.add(mQuoteResultsCarTypesItem);
                    }

                    // The list is sorted again on every pass of the loop, so it stays in order;
                    // the outcome matches a single sort after the loop.
                    Collections.sort(mQuoteResultsCarTypes, CarTypeComparator);

                    if (resultsList.get(i).startsWith("SUPPLIERS|")) {
                        String[] fields = resultsList.get(i).split("\\|");

                        mQuoteResultsSuppliersItem = new ItemQuoteResultsFilter();
                        mQuoteResultsSuppliersItem.setCode(fields[2]);
                        mQuoteResultsSuppliersItem.setDescription(fields[3]);

                        mQuoteResultsSuppliers.add(mQuoteResultsSuppliersItem);
                    }

                    Collections.sort(mQuoteResultsSuppliers, CarTypeComparator);

                    // PASSENGERS, DOORS and TRANSMISSION lines take the code from index 1 and the
                    // description from index 2, and stay in the order received.
                    if (resultsList.get(i).startsWith("PASSENGERS|")) {
                        String[] fields = resultsList.get(i).split("\\|");

                        mQuoteResultsPassengersItem = new ItemQuoteResultsFilter();
                        mQuoteResultsPassengersItem.setCode(fields[1]);
                        mQuoteResultsPassengersItem.setDescription(fields[2]);

                        mQuoteResultsPassengers.add(mQuoteResultsPassengersItem);
                    }

                    if (resultsList.get(i).startsWith("DOORS|")) {
                        String[] fields = resultsList.get(i).split("\\|");

                        mQuoteResultsDoorsItem = new ItemQuoteResultsFilter();
                        mQuoteResultsDoorsItem.setCode(fields[1]);
                        mQuoteResultsDoorsItem.setDescription(fields[2]);

                        mQuoteResultsDoors.add(mQuoteResultsDoorsItem);
                    }

                    if (resultsList.get(i).startsWith("TRANSMISSION|")) {
                        String[] fields = resultsList.get(i).split("\\|");

                        mQuoteResultsTransmissionItem = new ItemQuoteResultsFilter();
                        mQuoteResultsTransmissionItem.setCode(fields[1]);
                        mQuoteResultsTransmissionItem.setDescription(fields[2]);

                        mQuoteResultTransmission.add(mQuoteResultsTransmissionItem);
                    }

                    // Because "|" separates fields, a line break inside the message is sent as the
                    // placeholder ZRETURNZ and turned back into "|" here: "A ZRETURNZ B" becomes
                    // "A | B". If several such lines arrive, the last one wins.
                    if (resultsList.get(i).startsWith("PEAKDATESMESSAGE|")) {
                        String[] fields = resultsList.get(i).split("\\|");
                        mPeakDatesMessage = fields[1];
                        mPeakDatesMessage = mPeakDatesMessage.replace("ZRETURNZ", "|");
                    }
                }

                // Stays true only if every quote's USLocation is "0"; an empty quote list also
                // leaves it true. The result is passed on as "0" or "-1".
                boolean allLocationsUS = true;
                for (int i = 0; i <= mQuoteResults.size() - 1; i++) {
                    if (!mQuoteResults.get(i).getUSLocation().equals("0")) {
                        allLocationsUS = false;
                        break;
                    }

                }

                // Filter lists, parameters and the peak message go in the bundle; the quotes stay
                // in the static mQuoteResults.
                Intent intent = new Intent(getActivity(), QuoteResultsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("quoteParameters", mQuoteParameters);
                if (allLocationsUS) {
                    bundle.putSerializable("usLocation", "0");
                } else {
                    bundle.putSerializable("usLocation", "-1");
                }
                bundle.putSerializable("quoteResultsCarTypes", mQuoteResultsCarTypes);
                bundle.putSerializable("quoteResultsSuppliers", mQuoteResultsSuppliers);
                bundle.putSerializable("quoteResultsPassengers", mQuoteResultsPassengers);
                bundle.putSerializable("quoteResultsDoors", mQuoteResultsDoors);
                bundle.putSerializable("quoteResultsTransmission", mQuoteResultTransmission);
                bundle.putSerializable("peakDatesMessage", mPeakDatesMessage);
                intent.putExtras(bundle);
                startActivity(intent);

            }
            // Reached on every path except the early return; in that case onDestroyView has
            // already dismissed the dialog.
            alertDialog.dismiss();
        }


        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
