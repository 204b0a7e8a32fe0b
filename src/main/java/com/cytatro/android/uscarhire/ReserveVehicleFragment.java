package com.cytatro.android.uscarhire;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.Arrays;

/**
 * Summary screen for a chosen quote before booking. It reads "mode", "eraIncluded",
 * "quoteParameters" and "quoteResultsItem" from the host activity's intent extras, so all four
 * must be present.
 */
public class ReserveVehicleFragment extends Fragment {

    public static final String PREF_TITLE = "title";
    public static final String PREF_FIRSTNAME = "firstName";
    public static final String PREF_LASTNAME = "lastName";
    public static final String PREF_AGE = "age";
    public static final String PREF_EMAIL = "emailAddress";
    public static final String PREF_COMMENTS = "comments";
    public static final String PREF_FLIGHT_NUM = "flightNum";
    /**
     * These are static so the public static updateDriverDetails and setEraSelected can change the
     * text without a fragment reference. They act on whatever views and strings the most recent
     * onCreateView stored.
     */
    private static String mTitle, mFirstName, mLastName, mEmail, mAge, mFlightNum, mComments;
    private static String mDriverText1_1, mDriverText1_2, mDriverText2_1, mDriverText2_2;
    private static String mExtrasText1_1, mExtrasText1_2, mExtrasText2_1, mExtrasText2_2, mExtrasText1_3, mExtrasText2_3;
    private static TextView mDriverLine1TextView, mDriverLine2TextView, mExtrasLine1TextView, mExtrasLine2TextView;
    private static int mEraIncluded;
    /**
     * The static setExtrasText cannot read the instance field, so it reads this copy instead.
     */
    private static ItemQuoteResults mQuoteResultsItemStatic;
    private String mMode;
    private ItemQuoteParameters mQuoteParameters;
    private ItemQuoteResults mQuoteResultsItem;
    private ItemBookingConfirmation mBookingConfirmationItem;
    public static ImageLoader imageLoader = ImageLoader.getInstance();
    // The call in flight, if any; its progress dialog is shown again on the activity a rotation makes.
    private AsyncCallWS mTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getActivity().getIntent().getExtras();

        mMode = (String) args.getSerializable("mode");
        // The cast unboxes an Integer, so a missing "eraIncluded" extra throws
        // NullPointerException here.
        mEraIncluded = (int) args.getSerializable("eraIncluded");
        mQuoteParameters = (ItemQuoteParameters) args.getSerializable("quoteParameters");
        mQuoteResultsItem = (ItemQuoteResults) args.getSerializable("quoteResultsItem");
        // This must be assigned before onCreateView calls setExtrasText, which reads the static
        // copy.
        mQuoteResultsItemStatic = mQuoteResultsItem;

        // A retained instance keeps these fields across configuration changes, and onCreate is not
        // repeated for it.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // This initialises the shared ImageLoader singleton on every onCreate.
        ReserveVehicleFragment.initImageLoader(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.reserve_vehicle_title);

        //Displays action back button in action bar
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View view = inflater.inflate(R.layout.fragment_reserve_vehicle, container, false);

        //Defines date and time formatting
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd MMM yyyy"); //set date format as variable
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm"); //set time format as variable

        //Hides the Hire Type panel when the result is not a US location
        LinearLayout HireTypePanel = (LinearLayout)view.findViewById(R.id.hire_type_panel);
        // A US location value of "0" means not a US location, so the hire type panel is removed
        // from the layout.
        if (mQuoteResultsItem.getUSLocation().equals("0")) {
            HireTypePanel.setVisibility(View.GONE);}
        else {
            HireTypePanel.setVisibility(View.VISIBLE);
        }

        //Find view for Supplier and add text
        TextView supplier = (TextView)view.findViewById(R.id.order_details_supplier);	   //locate the text view position
        supplier.setText(mQuoteResultsItem.getSupplier().toString());	   //set text for text view

        //Find view for Car Type and add text
        TextView carType = (TextView)view.findViewById(R.id.order_details_car_type);	   //locate the text view position
        carType.setText(mQuoteResultsItem.getClassName().toString());	   //set text for text view

        //Find view for Hire Type and add text
        TextView hireType = (TextView)view.findViewById(R.id.order_details_product);	   //locate the text view position
        hireType.setText(mQuoteResultsItem.getHireTypeText().toString());	   //set text for text view

        //Find view for Pickup location and add text
        TextView pickup = (TextView)view.findViewById(R.id.order_details_pickup);	   //locate the text view position
        pickup.setText(mQuoteParameters.getPickupLocation().toString());	   //set text for text view

        //Find view for Pickup Date & Time and add text
        TextView pickupDate = (TextView)view.findViewById(R.id.order_details_pickup_dates);	   //locate the text view position
        pickupDate.setText(sdfDate.format(mQuoteParameters.getPickupDate()) + " " + sdfTime.format(mQuoteParameters.getPickupDate()));	   //set text for text view

        //Find view for Dropoff location and add text
        TextView dropoff = (TextView)view.findViewById(R.id.order_details_dropoff);	   //locate the text view position
        dropoff.setText(mQuoteParameters.getDropoffLocation().toString());	   //set text for text view

        //Find view for Dropoff Date & Time and add text
        TextView dropoffDate = (TextView)view.findViewById(R.id.order_details_dropoff_dates);	   //locate the text view position
        dropoffDate.setText(sdfDate.format(mQuoteParameters.getDropoffDate()) + " " + sdfTime.format(mQuoteParameters.getDropoffDate()));	   //set text for text view

        //Hides the hire type text for Canadian or United States licences
        TextView productLabel = (TextView)view.findViewById(R.id.order_details_product_label);
        // These are exact, case-sensitive matches on the licence text. INVISIBLE keeps the row's
        // space, unlike GONE.
        if (mQuoteParameters.getLicence().toString().equals("Canada") || mQuoteParameters.getLicence().toString().equals("United States")) {
            productLabel.setVisibility(View.INVISIBLE);
            hireType.setVisibility(View.INVISIBLE);
        } else {
            productLabel.setVisibility(View.VISIBLE);
            hireType.setVisibility(View.VISIBLE);
        }

        //Locate Driver Details text views
        mDriverLine1TextView = (TextView)view.findViewById(R.id.reserve_vehicle_driver_1);
        mDriverLine2TextView = (TextView)view.findViewById(R.id.reserve_vehicle_driver_2);

        //Define all strings to be used in Driver Details text views
        mDriverText1_1 = getString(R.string.reserve_vehicle_driver_1_1);
        mDriverText1_2 = getString(R.string.reserve_vehicle_driver_1_2);
        mDriverText2_1 = getString(R.string.reserve_vehicle_driver_2_1);
        mDriverText2_2 = getString(R.string.reserve_vehicle_driver_2_2);

        // checkDriverDetails also copies the stored preferences into the static fields. It must
        // run first, because the completed text is formatted from mTitle, mFirstName, mLastName
        // and mAge.
        setDriverDetailsText(checkDriverDetails());

        //Locate Payment text views
        TextView paymentLine1TextView = (TextView)view.findViewById(R.id.reserve_vehicle_payment_1);
        TextView paymentLine2TextView = (TextView)view.findViewById(R.id.reserve_vehicle_payment_2);
        paymentLine1TextView.setText(String.format(getString(R.string.reserve_vehicle_payment_1_1),mQuoteResultsItem.getTotalPriceToDisplay().toString()));

        // Only these exact English phrases are swapped for localised text; a narrative without
        // them passes through unchanged.
        String paymentText = mQuoteResultsItem.getPaymentNarrative().toString()
                .replace("Full amount of", getResources().getString(R.string.reserve_vehicle_payment_full_amount))
                .replace("is due now", getResources().getString(R.string.reserve_vehicle_payment_due_now));

        //Choose the payment text depending on the payment narrative
        if (mQuoteResultsItem.getPaymentNarrative().toString().contains("ZORZ")) {
            paymentLine2TextView.setText(String.format(getString(R.string.reserve_vehicle_payment_2_1), paymentText));
        }
        else {
            paymentLine2TextView.setText(String.format(getString(R.string.reserve_vehicle_payment_2_2), paymentText));
        }

        //Locate Extras text views
        mExtrasLine1TextView = (TextView)view.findViewById(R.id.reserve_vehicle_extras_1);
        mExtrasLine2TextView = (TextView)view.findViewById(R.id.reserve_vehicle_extras_2);

        //Define all strings to be used in Extras text views
        mExtrasText1_1 = getString(R.string.reserve_vehicle_extras_1_1);
        mExtrasText1_2 = getString(R.string.reserve_vehicle_extras_1_2);
        mExtrasText2_1 = getString(R.string.reserve_vehicle_extras_2_1);
        mExtrasText2_2 = getString(R.string.reserve_vehicle_extras_2_2);
        mExtrasText1_3 = getString(R.string.reserve_vehicle_extras_1_3);
        mExtrasText2_3 = getString(R.string.reserve_vehicle_extras_2_3);

        // In QUOTERESULTS mode the value taken from the extras is applied through setEraSelected.
        if ((mMode.equals("QUOTERESULTS"))) {
            setEraSelected(mEraIncluded);
        }

        setExtrasText();

        //Show the "not available" extras text when no ERP price is returned
        if ((mQuoteResultsItem.getERPPrice().toString().equals("0")) || (mQuoteResultsItem.getERPPrice().toString().equals("NOT AVAILABLE"))) {
            mExtrasLine1TextView.setText(mExtrasText1_3);
            mExtrasLine2TextView.setText(mExtrasText2_3);
        }

        //Starts activity to edit driver details
        LinearLayout driverButton = (LinearLayout)view.findViewById(R.id.reserve_vehicle_driver_details);
        driverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent driverDetailsIntent = new Intent(getActivity(), DriverDetailsActivity.class);
                startActivity(driverDetailsIntent);
            }
        });

        //Starts activity to view payment details
        LinearLayout paymentButton = (LinearLayout)view.findViewById(R.id.reserve_vehicle_payment_details);
        paymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewPaymentIntent = new Intent(getActivity(), PaymentDetailsActivity.class);
                Bundle args = new Bundle();
                args.putSerializable("quoteResultsItem", mQuoteResultsItem);
                viewPaymentIntent.putExtras(args);
                startActivity(viewPaymentIntent);
            }
        });

        //Only allow selecting extras when an ERP price is available
        if (!((mQuoteResultsItem.getERPPrice().toString().equals("0")) || (mQuoteResultsItem.getERPPrice().toString().equals("NOT AVAILABLE")))) {
            //Start activity to select optional extras
            LinearLayout eraButton = (LinearLayout)view.findViewById(R.id.reserve_vehicle_extras);
            eraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent eraIntent = new Intent(getActivity(), OptionalExtrasActivity.class);
                    Bundle args = new Bundle();
                    // The extras screen is opened in QUOTETOBOOK mode with the current selection.
                    args.putSerializable("mode", "QUOTETOBOOK");
                    args.putSerializable("eraIncluded", mEraIncluded);
                    args.putSerializable("quoteResultsItem", mQuoteResultsItem);
                    eraIntent.putExtras(args);
                    startActivity(eraIntent);
                }
            });
        }

        //Confirm you are sure you want to proceed with the order if all driver details are present
        //and make asynchronous call to book the hired vehicle
        Button bookButton = (Button)view.findViewById(R.id.reserve_vehicle_button);
        bookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preferences are re-read on each tap, so edits made in DriverDetailsActivity
                // count and the static fields are refreshed before booking.
                if (checkDriverDetails() == false) {
                    //Display error message as driver details are missing
                    WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.reserve_vehicle_error_message));
                } else {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    //book the vehicle
                                    new AsyncCallWS(getActivity()).execute();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    //Do nothing
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getResources().getString(R.string.book_vehicle_are_you_sure)).setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                            .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
                }
            }
        });

        if (mTask != null) {
            mTask.Dialog = new ProgressDialog(getActivity());
            mTask.onPreExecute();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog's window goes with the activity.
        if (mTask != null) {
            mTask.Dialog.dismiss();
        }
    }

    /**
     * Thread priority is NORM_PRIORITY - 2, which is 5 - 2 = 3. Only one size of each image is
     * kept in the memory cache.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .writeDebugLogs() // Remove for release app
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    private static void setDriverDetailsText (boolean driverDetails) {
        if (driverDetails == false){
            mDriverLine1TextView.setText(mDriverText1_1);
            mDriverLine2TextView.setText(mDriverText2_1);}
        else {
            mDriverLine1TextView.setText(String.format(mDriverText1_2,mTitle, mFirstName, mLastName, mAge));
            mDriverLine2TextView.setText(mDriverText2_2);
        }
    }

    /**
     * 0 means no extra is included; any other value means included. US locations name "Roadside
     * Assistance" and others "Excess Refund"; these names are literal, not resources.
     */
    private static void setExtrasText() {
        if (mEraIncluded == 0) {
            mExtrasLine1TextView.setText(mExtrasText1_1);
            mExtrasLine2TextView.setText(mExtrasText2_1);
        }else {
            if (!mQuoteResultsItemStatic.getUSLocation().equals("0")) {
                mExtrasLine1TextView.setText(String.format(mExtrasText1_2,"Roadside Assistance"));
            } else {
                mExtrasLine1TextView.setText(String.format(mExtrasText1_2,"Excess Refund"));
            }
            mExtrasLine2TextView.setText(mExtrasText2_2);
        }
    }

    public void returnToHomeButtonClicked() {
        //Create intent to return to main menu
        Intent returnToHomeIntent = new Intent(getActivity(), MainMenuActivity.class);
        //Remove back stack
        returnToHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        //Start activity
        startActivity(returnToHomeIntent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.return_to_home, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The action bar up arrow behaves like the back button.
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

    /**
     * This stores the values and always shows the completed text, without checking them. The email
     * is not set here; checkDriverDetails reads it from preferences when booking.
     */
    public static void updateDriverDetails (String pTitle, String pFirstName, String pLastName, String pAge) {

        mTitle = pTitle;
        mFirstName = pFirstName;
        mLastName = pLastName;
        mAge = pAge;

        setDriverDetailsText(true);

    }

    /**
     * Any non-zero value is treated as included.
     */
    public static void setEraSelected(int eraIncluded) {
        mEraIncluded = eraIncluded;
        setExtrasText();
    }

    /**
     * Returns true only when email, title, first name, last name and age are all stored and
     * non-empty. Every field is still checked after a failure. A missing required field keeps its
     * previous static value rather than being cleared. Flight number and comments are optional and
     * fall back to "".
     */
    private boolean checkDriverDetails() {
        boolean driverDetailsAreComplete = true;

        if ((PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREF_EMAIL, null) == null)
                || PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREF_EMAIL, null).equals("")) {
            driverDetailsAreComplete = false;
        } else {
            mEmail = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREF_EMAIL, null);
        }
        if ((PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREF_TITLE, null) == null)
                || PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREF_TITLE, null).equals("")) {
            driverDetailsAreComplete = false;
        } else {
            mTitle = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREF_TITLE, null);
        }
        if ((PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREF_FIRSTNAME, null) == null)
                || PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREF_FIRSTNAME, null).equals("")) {
            driverDetailsAreComplete = false;
        } else {
            mFirstName = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREF_FIRSTNAME, null);
        }
        if ((PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREF_LASTNAME, null) == null)
                || PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREF_LASTNAME, null).equals("")) {
            driverDetailsAreComplete = false;
        } else {
            mLastName = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREF_LASTNAME, null);
        }
        if ((PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREF_AGE, null) == null)
                || PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREF_AGE, null).equals("")) {
            driverDetailsAreComplete = false;
        }  else {
            mAge = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREF_AGE, null);
        }
        //Flight num and comments don't require input so if null is detected return a blank string instead
        if ((PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREF_FLIGHT_NUM, null) == null)
                || PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREF_FLIGHT_NUM, null).equals("")) {
            mFlightNum = "";
        } else {
            mFlightNum = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREF_FLIGHT_NUM, null);
        }
        if ((PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREF_COMMENTS, null) == null)
                || PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREF_COMMENTS, null).equals("")) {
            mComments = "";
        } else {
            mComments = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREF_COMMENTS, null);
        }

        return driverDetailsAreComplete;
    }

    /**
     * The booking request runs in doInBackground. The progress dialog and result handling run on
     * the UI thread in onPreExecute and onPostExecute.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, Void> {
        Context c;
        public AsyncCallWS(Context c) {
            this.c=c;
            Dialog = new ProgressDialog(c);
            mTask = this;
        }
        private ProgressDialog Dialog;
        private String displayText = "";

        @Override
        protected Void doInBackground(String... params) {

            // Pickup and dropoff are both sent as "dd/MM/yyyy HH:mm", a 24-hour time with a
            // slash-separated date.
            SimpleDateFormat sdfPickupDate = new SimpleDateFormat("dd/MM/yyyy HH:mm"); //set time format as variable
            String eraPrice, totalPrice;

            // With no extra included, "0.00" is sent as the extras price.
            if (mEraIncluded == 0) {
                eraPrice = "0.00";
            } else {
                eraPrice = (mQuoteResultsItem.getExtras().toString());
            }

            // totalPrice is always sent as "0.00".
            totalPrice = "0.00";

            // Call web service to book the vehicle
            displayText = WebServiceHelper.bookCar(c.getApplicationContext(),
                    "GB",
                    mQuoteResultsItem.getBookingType().toString(),
                    mQuoteResultsItem.getSupplierCode().toString(),
                    mQuoteParameters.getPickupLocationID().toString(),
                    mQuoteParameters.getDropoffLocationID().toString(),
                    sdfPickupDate.format(mQuoteParameters.getPickupDate()),
                    sdfPickupDate.format(mQuoteParameters.getDropoffDate()),
                    mFlightNum,
                    mQuoteResultsItem.getCarType().toString(),
                    mQuoteResultsItem.getClassName().toString() + " (" + mQuoteResultsItem.getCarType().toString() + ")",
                    mQuoteResultsItem.getHireType().toString(),
                    mQuoteResultsItem.getPassengers().toString(),
                    mQuoteResultsItem.getRateQualifier().toString(),
                    mAge,
                    mTitle,
                    mFirstName,
                    mLastName,
                    mEmail,
                    mComments,
                    mQuoteResultsItem.getTotalCharge().toString(),
                    mQuoteResultsItem.getTotalNet().toString(),
                    mQuoteResultsItem.getCurrency().toString(),
                    mQuoteResultsItem.getDollarVendorRateID().toString(),
                    mQuoteResultsItem.getACHExtras().toString(),
                    totalPrice,
                    eraPrice);

            return null;
        }

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.book_vehicle_message));
            // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            mTask = null;
            // "NO_NETWORK" and "NONE" are whole-reply sentinels. Any other reply is pipe-delimited
            // as error|order number|booking ref|supplier ref.
            if (displayText.equals("NO_NETWORK")) {
                //Display error message as no network connection can be found
                WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.no_network));
            } else if (displayText.equals("NONE")){
                //Display error message as Supplier Web Service cannot be reached
                WebServiceHelper.showToast(getActivity().getApplicationContext(), Toast.LENGTH_LONG, getString(R.string.logon_fail));
            } else {
                //Split received booking data into its four fields; empty ones stay empty, missing ones are null
                String returnedItemData[] = Arrays.copyOf(displayText.split("\\|", -1), 4);
                Intent bookingConfirmationIntent;
                mBookingConfirmationItem = new ItemBookingConfirmation();

                mBookingConfirmationItem.setErrorMessage(returnedItemData[0]);
                mBookingConfirmationItem.setOrderNumber(returnedItemData[1]);
                mBookingConfirmationItem.setBookingRef(returnedItemData[2]);
                mBookingConfirmationItem.setSupplierRef(returnedItemData[3]);

                // A first field of "NONE" means the booking succeeded.
                if (!mBookingConfirmationItem.getErrorMessage().equals("NONE")) {
                    //Display error message as the booking was unsuccessful
                    WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), mBookingConfirmationItem.getErrorMessage());
                } else {
                    //populate new itemBookingConfirmation object with data and send to BookingConfirmationActivity
                    bookingConfirmationIntent = new Intent(getActivity(), BookingConfirmationActivity.class);
                    Bundle args = new Bundle();
                    args.putSerializable("quoteParameters", mQuoteParameters);
                    args.putSerializable("quoteResultsItem", mQuoteResultsItem);
                    args.putSerializable("bookingConfirmationItem", mBookingConfirmationItem);
                    bookingConfirmationIntent.putExtras(args);
                    startActivity(bookingConfirmationIntent);
                }
            }
            // The dialog is dismissed on every path, after the result is handled.
            Dialog.dismiss();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
