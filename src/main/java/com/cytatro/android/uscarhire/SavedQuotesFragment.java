/*
 * Shows the saved quotes handed over in the host activity's intent as a list, deletes one or all
 * of them through WebServiceHelper, and re-runs a tapped quote to open QuoteResultsActivity. Each
 * tap or confirmed delete stores the row index in mQuotePosition and an action tag in mMethodTag,
 * then starts an AsyncCallWS. That task's three stages read those fields to choose which dialog to
 * show, which web call to make and how to handle its reply. A successful re-run parses the reply
 * lines into the static result and filter lists before the results screen starts. The fragment is
 * retained across configuration changes, and the running task is reachable through mTask so the
 * view lifecycle can re-show or dismiss its dialogs.
 */
package com.cytatro.android.uscarhire;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

// ===============================================================================================
// Saved quotes screen
// ===============================================================================================
public class SavedQuotesFragment extends ListFragment{

    /**
     * Shared list behind the adapter, read from the intent in onCreate; a single delete removes
     * one element from it and a delete-all replaces it with a new empty list.
     */
    public static ArrayList<ItemSavedQuoteDetails> mSavedQuoteDetails;
    private ItemSavedQuoteDetails mSavedQuoteDetailsItem;
    private SavedQuotesAdapter mAdapter;
    /**
     * Index into mSavedQuoteDetails, set by a list tap or read from a delete button's tag; the
     * background task reads it to pick the quote to delete or re-run.
     */
    private int mQuotePosition;
    /**
     * Holds "RUNQUOTE", "DELETESPECIFICQUOTE" or "DELETEQUOTE" and must be set before a task is
     * executed, because onPreExecute, doInBackground and onPostExecute each branch on it.
     */
    private String mMethodTag;
    /**
     * Kept so onPostExecute can find the empty-list panel after a delete without a view argument.
     */
    private View mainView;
    private ImageView mProgressAnimation;
    private ItemQuoteParameters mQuoteParameters;
    /**
     * Pickup and drop-off moments parsed in doInBackground from the saved quote's date and time
     * strings; they feed both the web call and mQuoteParameters.
     */
    private Date mPickupDate;
    private Date mDropoffDate;
    /**
     * Scratch holders for the line being parsed in onPostExecute; each is replaced with a new
     * object per matching line before it is added to its list.
     */
    private ItemQuoteResults mQuoteResultsItem;
    private ItemQuoteResultsFilter mQuoteResultsCarTypesItem;
    private ItemQuoteResultsFilter mQuoteResultsSuppliersItem;
    private ItemQuoteResultsFilter mQuoteResultsPassengersItem;
    private ItemQuoteResultsFilter mQuoteResultsDoorsItem;
    private ItemQuoteResultsFilter mQuoteResultsTransmissionItem;
    /**
     * Result and filter lists rebuilt from scratch on every successful re-run; the filter lists go
     * into the results intent, while mQuoteResults is not put in the extras.
     */
    public static ArrayList<ItemQuoteResults> mQuoteResults;
    public static ArrayList<ItemQuoteResultsFilter> mQuoteResultsCarTypes;
    public static ArrayList<ItemQuoteResultsFilter> mQuoteResultsSuppliers;
    public static ArrayList<ItemQuoteResultsFilter> mQuoteResultsPassengers;
    public static ArrayList<ItemQuoteResultsFilter> mQuoteResultsDoors;
    public static ArrayList<ItemQuoteResultsFilter> mQuoteResultTransmission;
    /**
     * Stays "NONE" unless the reply contains a PEAKDATESMESSAGE line.
     */
    private String mPeakDatesMessage;
    /**
     * Library singleton shared by every row; it is configured by initImageLoader from onCreate
     * before any row requests a logo.
     */
    public static ImageLoader imageLoader = ImageLoader.getInstance();

    // The call in flight, if any; its progress dialog is shown again on the activity a rotation makes.
    private AsyncCallWS mTask;

    /**
     * Orders filters by description without regard to case by comparing upper-cased copies, e.g.
     * "suv" and "Compact" compare as "SUV" and "COMPACT", so Compact comes first; it is used for
     * both car types and suppliers.
     */
    public static Comparator<ItemQuoteResultsFilter> CarTypeComparator = new Comparator<ItemQuoteResultsFilter>() {

        @Override
        public int compare(ItemQuoteResultsFilter s1, ItemQuoteResultsFilter s2) {
            String Name1 = s1.getDescription().toUpperCase();
            String Name2 = s2.getDescription().toUpperCase();

            //ascending order
            return Name1.compareTo(Name2);
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        // Requires the host activity's intent to carry a serializable list under
        // "savedQuoteDetails"; the cast is unchecked, so a different type would only fail later on
        // use.
        mSavedQuoteDetails = (ArrayList<ItemSavedQuoteDetails>)getActivity().getIntent().getExtras().getSerializable("savedQuoteDetails");
        // With an empty list no adapter is set; onCreateView shows the empty-list panel instead.
        if(mSavedQuoteDetails.size()>0){
            mAdapter = new SavedQuotesAdapter(mSavedQuoteDetails);
            setListAdapter(mAdapter);
        }
        initImageLoader(getActivity());
		// Retaining the instance keeps mTask and the lists alive across rotation, which the dialog
		// handling in onCreateView and onDestroyView depends on.
		setRetainInstance(true);
        setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.saved_quotes_title);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		View v = inflater.inflate(R.layout.fragment_saved_quotes, container, false);
        mainView = v;
        LinearLayout errorText = v.findViewById(R.id.error);
        // The panel is shown only when no saved quotes came in; after deletes, onPostExecute
        // updates it instead.
        if(mSavedQuoteDetails.size()==0){
            errorText.setVisibility(View.VISIBLE);
        }
        else{
            errorText.setVisibility(View.GONE);
        }
        // A task still running after a rotation gets a new ProgressDialog tied to the new
        // activity, and onPreExecute is called again so the dialog that fits mMethodTag is rebuilt
        // and shown.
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
            // Both dialogs belong to the old activity's window, so they must be closed here;
            // alertDialog is null unless a re-run was started.
            mTask.Dialog.dismiss();
            if (mTask.alertDialog != null) {
                mTask.alertDialog.dismiss();
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id){
        // The tapped row becomes the quote to re-run; the task constructor then registers itself
        // as mTask.
        mQuotePosition = position;
        mMethodTag = "RUNQUOTE";
        new AsyncCallWS(getActivity()).execute();
    }

    // action bar menu
    //===========================================================================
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

            // The up arrow behaves exactly like the Back key.
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    public void returnToHomeButtonClicked() {
        Intent intent = new Intent(getActivity(), MainMenuActivity.class);
        // CLEAR_TOP closes any activities above an existing main menu instance instead of stacking
        // a new one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Binds each saved quote to a row; the row at the last index shows only the delete-all button,
     * so quote details appear for every index but the last.
     */
    private class SavedQuotesAdapter extends ArrayAdapter<ItemSavedQuoteDetails>{
        public SavedQuotesAdapter(ArrayList<ItemSavedQuoteDetails> list){
            // Layout resource 0 is passed because getView inflates its own row layout.
            super(getActivity(), 0, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            // Recycled rows are reused, which is why every visibility below is set on both
            // branches rather than left from a previous binding.
            if(convertView == null){
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_saved_quotes, null);
            }

            ItemSavedQuoteDetails i = getItem(position);

            LinearLayout quoteHeader = convertView.findViewById(R.id.quote_header);
            LinearLayout quoteDetails = convertView.findViewById(R.id.quote_details);
            TextView deleteButton = convertView.findViewById(R.id.delete_button);
            Button deleteAllButton = convertView.findViewById(R.id.delete_saved_quotes_button);

            // the last row only holds the "delete all" button
            if(position<mSavedQuoteDetails.size()-1){
                // Example: with four entries, positions 0 to 2 show quote details and position 3
                // shows only the delete-all button.
                quoteHeader.setVisibility(View.VISIBLE);
                quoteDetails.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                deleteAllButton.setVisibility(View.GONE);
            }
            else{
                quoteHeader.setVisibility(View.GONE);
                quoteDetails.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                deleteAllButton.setVisibility(View.VISIBLE);
            }

            // With a single entry the only row is the delete-all row, so the button is hidden too
            // and nothing is offered.
            if(mSavedQuoteDetails.size()==1){
                deleteAllButton.setVisibility(View.GONE);
            }

            // The row index travels in the view's tag so the click handler reads the position of
            // the row as it was last bound, not a captured variable.
            deleteButton.setTag(position);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is stored before the dialog opens; the delete task reads it only
                    // after the user confirms.
                    mQuotePosition = (int) v.getTag();
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button starts a delete; the negative button simply
                            // closes the dialog.
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    // delete button clicked
                                    mMethodTag = "DELETESPECIFICQUOTE";
                                    // The delete runs in the background with a non-cancelable
                                    // progress dialog, and the row is removed only if the service
                                    // reports success.
                                    new AsyncCallWS(getActivity()).execute();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    // cancel button clicked
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getResources().getString(R.string.saved_quotes_delete_confirm))
                            .setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                            .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
                }
            });

            deleteAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    // delete button clicked
                                    mMethodTag = "DELETEQUOTE";
                                    // Deletes every saved quote for this device in one web call.
                                    new AsyncCallWS(getActivity()).execute();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    // cancel button clicked
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getResources().getString(R.string.saved_quotes_delete_confirm_all))
                            .setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                            .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
                }
            });

            // Each date defaults to the current moment, so a value that fails to parse is shown as
            // today's date instead of breaking the row.
            Date convertedDate = new Date();
            Date convertedDate2 = new Date();
            Date convertedDate3 = new Date();
            // Stored dates arrive as day/month/year and are shown as day, abbreviated month name
            // and year, using the default locale for the month name.
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "dd/MM/yyyy");
            SimpleDateFormat dateFormat2 = new SimpleDateFormat(
                    "dd MMM yyyy");

            try {
                convertedDate = dateFormat.parse(i.getDateSavedBase().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            String savedDate = dateFormat2.format(convertedDate);


            try {
                convertedDate2 = dateFormat.parse(i.getPickupDateBase().toString());

            } catch (Exception e) {
                e.printStackTrace();
            }

            String pickupDate = dateFormat2.format(convertedDate2);

            try {
                convertedDate3 = dateFormat.parse(i.getDropoffDateBase().toString());

            } catch (Exception e) {
                e.printStackTrace();
            }

            String dropoffDate = dateFormat2.format(convertedDate3);


            TextView dateSaved = (TextView)convertView.findViewById(R.id.date_saved);
            dateSaved.setText(getString(R.string.saved_quotes_saved) + ": " + savedDate);

            TextView quoteRef = (TextView)convertView.findViewById(R.id.quote_ref);
            // The reference joins quote id, supplier code, car type and hire type with slashes.
            quoteRef.setText(getString(R.string.saved_quotes_ref) + ": " + i.getQuoteId().toString() + "/" + i.getSupplierCode().toString() + "/" + i.getCarType().toString() + "/" + i.getHireType().toString());

            ImageView logo = convertView.findViewById(R.id.supplier_logo);
            // The logo file name is the supplier name lower-cased with spaces encoded, e.g. "Big
            // Car" becomes "big%20car.png".
            String imageUrl = "https://www.rentals.example/assets/img/logos/" + i.getSupplierName().toString().toLowerCase().replace(" ", "%20") + ".png";
            // The image is fetched and set asynchronously, so the row returns before the logo
            // appears.
            imageLoader.displayImage(imageUrl,logo);

            TextView price=(TextView)convertView.findViewById(R.id.price);
            // The currency symbol is placed directly before the price with no space.
            price.setText(i.getCurrencySymbol().toString() + i.getTotalPrice().toString());

            TextView pickupLocation=(TextView)convertView.findViewById(R.id.location_name);
            pickupLocation.setText(i.getPickupLocationName().toString());

            TextView carType=(TextView)convertView.findViewById(R.id.car_type);
            carType.setText(i.getCarDecsription().toString());

            TextView hireType=(TextView)convertView.findViewById(R.id.hire_type);
            hireType.setText(i.getHireTypedescription().toString());

            TextView dates=(TextView)convertView.findViewById(R.id.dates);
            dates.setText(pickupDate + " " + getString(R.string.my_orders_to) + " " + dropoffDate);

            // The hire type line is hidden when the quote's US location flag is "0" and shown for
            // any other value.
            if(i.getUSLocation().equals("0")){
                hireType.setVisibility(View.GONE);
            }

            else{
                hireType.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Runs one web action chosen by mMethodTag off the main thread; results flow back through the
     * shared fragment fields and displayText to onPostExecute.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, Void> {
        /**
         * Progress dialog used only by the two delete actions; onCreateView swaps in a new one
         * after a rotation.
         */
        private ProgressDialog Dialog;
        /**
         * Reply lines from runQuote; the first line doubles as the status checked in
         * onPostExecute.
         */
        ArrayList<String> resultsList = new ArrayList<String>();
        /**
         * Status text of the web call: "1" means success for deletes, and for a re-run it is the
         * first reply line.
         */
        private String displayText = "";
        ItemGenericIDDescription mSelectedCategory = new ItemGenericIDDescription();
        AlertDialog.Builder builder;
        /**
         * Animated progress dialog built only for a re-run, so it stays null for deletes.
         */
        AlertDialog alertDialog;
        /**
         * The context given at construction; doInBackground uses only its application context,
         * which outlives the activity.
         */
        Context c;

        public AsyncCallWS(Context context){
            c = context;
            Dialog = new ProgressDialog(c);
            // Registering here lets onCreateView and onDestroyView reach the running task and its
            // dialogs.
            mTask = this;
        }

        @Override
        protected Void doInBackground(String... params) {
            // The device's secure Android ID prefixed with "ANDROID" is the key the service uses
            // for this device's saved quotes.
            String androidId = "ANDROID" + Settings.Secure.getString(c.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // The quote is looked up by position on the background thread, so mQuotePosition must
            // still match the list as it was when the user chose the row.
            if(mMethodTag.equals("DELETESPECIFICQUOTE")) {
                mSavedQuoteDetailsItem = mSavedQuoteDetails.get(mQuotePosition);
                displayText = WebServiceHelper.deleteSavedQuotes(c.getApplicationContext(), androidId, mSavedQuoteDetailsItem.getId());
            }
            if(mMethodTag.equals("DELETEQUOTE")) {
                // The delete-all branch calls the same service with "0" in place of a quote id.
                displayText = WebServiceHelper.deleteSavedQuotes(c.getApplicationContext(), androidId, "0");
            }

            if(mMethodTag.equals("RUNQUOTE")) {
                mSavedQuoteDetailsItem = mSavedQuoteDetails.get(mQuotePosition);
                // A re-run always asks for hire type "1", whatever hire type the saved quote had.
                String quoteHireType = "1";
                String quoteLicence;
                // Date and time strings are joined with a space to match this pattern before
                // parsing.
                SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                String pickupDateTime = mSavedQuoteDetailsItem.getPickupDate() + " " + mSavedQuoteDetailsItem.getPickupTime();
                String dropoffDateTime = mSavedQuoteDetailsItem.getDropoffDate() + " " + mSavedQuoteDetailsItem.getDropoffTime();
                try {
                    mPickupDate = dateTimeFormat.parse(pickupDateTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    mDropoffDate = dateTimeFormat.parse(dropoffDateTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String pickupLocationId = mSavedQuoteDetailsItem.getPickupLocationId();
                String dropoffLocationId = mSavedQuoteDetailsItem.getDropoffLocationId();


                // Booking type "1" or "2" selects licence "US", "3" selects "MX" by the override
                // below, and any other value stays "UK".
                if(mSavedQuoteDetailsItem.getBookingType().equals("1")
                        || mSavedQuoteDetailsItem.getBookingType().equals("2")){
                    quoteLicence = "US";
                }
                else{
                    quoteLicence = "UK";
                }

                if(mSavedQuoteDetailsItem.getBookingType().equals("3")){
                    quoteLicence = "MX";
                }

                String pickupLocation = "";
                String dropoffLocation = "";
                // The scan stops once both names are found; when pickup and drop-off share an ID,
                // one location matches twice and count reaches 2 in a single pass. An ID not in
                // the list leaves its name as an empty string.
                int count = 0;
                // Relies on WebServiceHelper.mLocationList having been loaded before this screen
                // runs a quote.
                for(int b = 0; b <= WebServiceHelper.mLocationList.size()-1; b++){
                    ItemLocationList location = WebServiceHelper.mLocationList.get(b);
                    if(location.getLocationID().equals(mSavedQuoteDetailsItem.getPickupLocationId())){
                        pickupLocation = location.getLocationName();
                        count = count + 1;
                    }
                    if(location.getLocationID().equals(mSavedQuoteDetailsItem.getDropoffLocationId())){
                        dropoffLocation = location.getLocationName();
                        count = count + 1;
                    }
                    if(count==2){
                        break;
                    }
                }

                // These parameters are not sent to the service here; they go to the results screen
                // in the intent extras.
                mQuoteParameters = new ItemQuoteParameters();
                mQuoteParameters.setLicence(quoteLicence);
                mQuoteParameters.setCurrency(mSavedQuoteDetailsItem.getCurrency());
                mQuoteParameters.setHireType(quoteHireType);

                mQuoteParameters.setPickupDate(mPickupDate);
                mQuoteParameters.setDropoffDate(mDropoffDate);

                mQuoteParameters.setPickupLocation(pickupLocation);
                mQuoteParameters.setDropoffLocation(dropoffLocation);
                mQuoteParameters.setPickupLocationID(pickupLocationId);
                mQuoteParameters.setDropoffLocationID(dropoffLocationId);
                mQuoteParameters.setAge(mSavedQuoteDetailsItem.getAge());

                // The language code is upper-cased before sending, e.g. "en" becomes "EN".
                resultsList = WebServiceHelper.runQuote(c.getApplicationContext(), quoteLicence, pickupLocation, pickupLocationId, dropoffLocationId, dateTimeFormat.format(mPickupDate), dateTimeFormat.format(mDropoffDate), quoteHireType,mSavedQuoteDetailsItem.getCurrency(), mSavedQuoteDetailsItem.getAge(), Locale.getDefault().getLanguage().toString().toUpperCase());
                // Reading index 0 requires runQuote to return at least one line.
                displayText = resultsList.get(0);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Delete actions get a plain spinner that can't be cancelled, so the list can't be
            // changed while a delete is in flight.
            if(mMethodTag.equals("DELETEQUOTE") || mMethodTag.equals("DELETESPECIFICQUOTE")){
                Dialog.setMessage(getString(R.string.getting_details_message));
                Dialog.setCancelable(false);
                Dialog.show();
            }

            if(mMethodTag.equals("RUNQUOTE")) {
                // A re-run shows a custom layout whose background is a frame animation instead of
                // a spinner.
                View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_progress, null);
                builder = new AlertDialog.Builder(getActivity());
                builder.setView(dialogLayout);
                alertDialog = builder.create();

                mProgressAnimation = (ImageView)dialogLayout.findViewById(R.id.progress_animation);
                // Clearing the bitmap leaves only the animated background visible.
                mProgressAnimation.setImageBitmap(null);
                mProgressAnimation.setBackgroundResource(R.anim.progress_indicator_animation);
                final AnimationDrawable mailAnimation = (AnimationDrawable) mProgressAnimation.getBackground();
                // Starting is posted to the view's queue so the animation begins after the dialog
                // layout is attached and ready to draw.
                mProgressAnimation.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mailAnimation!=null){
                            mailAnimation.start();
                        }
                    }
                });
                alertDialog.show();
            }

        }

        @Override
        protected void onPostExecute(Void result) {
            // mTask is cleared first, so a view recreated later does not show progress dialogs for
            // a finished task.
            mTask = null;
            // The user may have left the screen while a quote ran (Back cancels its progress
            // dialog); then there is nothing to show it on.
            if (getActivity() == null) {
                return;
            }
            if(mMethodTag.equals("DELETESPECIFICQUOTE")){
                // Only the reply "1" counts as success; any other text shows the failure dialog
                // and leaves the list unchanged.
                if(displayText.equals("1")){
                    // remove selected item
                    mSavedQuoteDetails.remove(mQuotePosition);
                    // redraw list
                    mAdapter = new SavedQuotesAdapter(mSavedQuoteDetails);
                    // A new adapter is set on the changed list so the rows and the delete-all row
                    // position are recomputed.
                    setListAdapter(mAdapter);
                    LinearLayout errorText = mainView.findViewById(R.id.error);
                    // One remaining entry means only the delete-all row is left, so the empty-list
                    // panel is shown.
                    if(mSavedQuoteDetails.size()==1){
                        errorText.setVisibility(View.VISIBLE);
                    }
                    else{
                        errorText.setVisibility(View.GONE);
                    }
                }
                else{
                    WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.saved_quotes_fail));
                }

                // The progress dialog is closed on both success and failure.
                Dialog.dismiss();
            }
            if(mMethodTag.equals("DELETEQUOTE")){
                if(displayText.equals("1")){
                    // remove all items
                    mSavedQuoteDetails = new ArrayList<ItemSavedQuoteDetails>();
                    // redraw list
                    mAdapter = new SavedQuotesAdapter(mSavedQuoteDetails);
                    setListAdapter(mAdapter);
                    LinearLayout errorText = mainView.findViewById(R.id.error);
                    // The list was just replaced with an empty one, so this branch always shows
                    // the empty-list panel.
                    if(mSavedQuoteDetails.size()==0){
                        errorText.setVisibility(View.VISIBLE);
                    }
                    else{
                        errorText.setVisibility(View.GONE);
                    }
                }
                else{
                    WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.saved_quotes_fail));
                }

                Dialog.dismiss();
            }

            if(mMethodTag.equals("RUNQUOTE")){
                // The animated dialog is closed before any error dialog or the results screen
                // opens.
                alertDialog.dismiss();
                // The first reply line is checked against three known status texts in turn;
                // anything else is treated as a quote reply and parsed.
                if(displayText.equals("Error occured")){
                    WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.xml_error));
                }
                else{
                    if(displayText.equals("NO_NETWORK")){
                        WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.no_network));
                    }
                    else{
                        if(displayText.equals("NONE")){
                            WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.get_quote_fail));
                        }
                        else {
                            String[] s;
                            mQuoteResults = new ArrayList<ItemQuoteResults>();
                            mQuoteResultsCarTypes = new ArrayList<ItemQuoteResultsFilter>();
                            mQuoteResultsSuppliers = new ArrayList<ItemQuoteResultsFilter>();
                            mQuoteResultsPassengers = new ArrayList<ItemQuoteResultsFilter>();
                            mQuoteResultsDoors = new ArrayList<ItemQuoteResultsFilter>();
                            mQuoteResultTransmission = new ArrayList<ItemQuoteResultsFilter>();
                            mPeakDatesMessage = "NONE";

                            // loop through list. Build/add QuoteResultsItem and filter objects to their lists
                            for (int i = 0; i < resultsList.size(); i++) {
                                // Every reply line is logged at error level before it is parsed.
                                Log.e("tempdebug", "****** " + resultsList.get(i));
                                if (resultsList.get(i).startsWith("QUOTES|")) {
                                    // The pipe is escaped because split takes a regular
                                    // expression; a QUOTES line must have at least 52 fields,
                                    // indices 0 to 51, or the lookups below throw.
                                    s = resultsList.get(i).split("\\|");
                                    mQuoteResultsItem = new ItemQuoteResults();
                                    mQuoteResultsItem.setId(s[1]);
                                    mQuoteResultsItem.setSupplierCode(s[2]);
                                    mQuoteResultsItem.setSupplier(s[3]);
                                    mQuoteResultsItem.setCarType(s[4]);
                                    mQuoteResultsItem.setDisplayCurrencySymbol(WebServiceHelper.translateSpecialXmlCharacters(s[5]));
                                    mQuoteResultsItem.setDisplayTotalPrice(s[6]);
                                    mQuoteResultsItem.setClassName(s[7]);
                                    mQuoteResultsItem.setExampleCar(s[8]);
                                    mQuoteResultsItem.setLuggage(s[9]);
                                    mQuoteResultsItem.setPassengers(s[10]);
                                    mQuoteResultsItem.setDoors(s[11]);
                                    mQuoteResultsItem.setAirCon(s[12]);
                                    mQuoteResultsItem.setAutomatic(s[13]);
                                    mQuoteResultsItem.setNarrative(s[14]);
                                    mQuoteResultsItem.setCurrency(s[15]);
                                    mQuoteResultsItem.setTotalCharge(s[16]);
                                    mQuoteResultsItem.setBestValueIcon(s[17]);
                                    mQuoteResultsItem.setSaveTimeIcon(s[18]);
                                    mQuoteResultsItem.setUpgradeIcon(s[19]);
                                    mQuoteResultsItem.setLocationTypeIcon(s[20]);
                                    mQuoteResultsItem.setChoiceLocationIcon(s[21]);
                                    mQuoteResultsItem.setEightWeeksNotice(s[22]);
                                    mQuoteResultsItem.setPaymentNarrative(WebServiceHelper.translateSpecialXmlCharacters(s[23]));
                                    mQuoteResultsItem.setExtras(s[24]);
                                    mQuoteResultsItem.setBookingType(s[25]);
                                    mQuoteResultsItem.setRateQualifier(s[26]);
                                    mQuoteResultsItem.setTotalNet(s[27]);
                                    mQuoteResultsItem.setDollarVendorRateID(s[28]);
                                    mQuoteResultsItem.setACHExtras(s[29]);
                                    mQuoteResultsItem.setHireType(s[30]);
                                    mQuoteResultsItem.setCarImageUrl(WebServiceHelper.translateSpecialXmlCharacters(s[31]));
                                    mQuoteResultsItem.setInclusions(s[32]);
                                    mQuoteResultsItem.setExcessPolicy(WebServiceHelper.translateSpecialXmlCharacters(s[33]));
                                    mQuoteResultsItem.setFuelPolicy(WebServiceHelper.translateSpecialXmlCharacters(s[34]));
                                    mQuoteResultsItem.setTandCURL(WebServiceHelper.translateSpecialXmlCharacters(s[35]));
                                    mQuoteResultsItem.setUSLocation(s[36]);
                                    mQuoteResultsItem.setHireTypeText(s[37]);
                                    mQuoteResultsItem.setHireTypeLongText(WebServiceHelper.translateSpecialXmlCharacters(s[38]));
                                    mQuoteResultsItem.setShortSipp(s[39]);
                                    mQuoteResultsItem.setERPPrice(s[40]);
                                    mQuoteResultsItem.setDropChargeNarrative(WebServiceHelper.translateSpecialXmlCharacters(s[41]));
                                    mQuoteResultsItem.setDropChargeCurrency(s[42]);
                                    mQuoteResultsItem.setDropCharge(s[43]);
                                    mQuoteResultsItem.setCountryID(s[44]);
                                    mQuoteResultsItem.setQuoteID(s[45]);
                                    mQuoteResultsItem.setRating(s[46]);
                                    mQuoteResultsItem.setEstimatedPackageCost(s[47]);
                                    mQuoteResultsItem.setTotalMandatoryCosts(s[48]);
                                    mQuoteResultsItem.setTotalMandatoryCurrency(s[49]);
                                    mQuoteResultsItem.setEstimatedPackageCostSummary(WebServiceHelper.translateSpecialXmlCharacters(s[50]));
                                    mQuoteResultsItem.setPayableLocallySummary(WebServiceHelper.translateSpecialXmlCharacters(s[51]));

                                    mQuoteResults.add(mQuoteResultsItem);
                                }

                                if (resultsList.get(i).startsWith("CARTYPES|")) {
                                    s = resultsList.get(i).split("\\|");
                                    mQuoteResultsCarTypesItem = new ItemQuoteResultsFilter();
                                    // CARTYPES and SUPPLIERS lines carry code and description in
                                    // fields 2 and 3, whereas PASSENGERS, DOORS and TRANSMISSION
                                    // lines use fields 1 and 2.
                                    mQuoteResultsCarTypesItem.setCode(s[2]);
                                    mQuoteResultsCarTypesItem.setDescription(s[3]);

                                    mQuoteResultsCarTypes.add(mQuoteResultsCarTypesItem);
                                }

                                // The sort runs on every loop pass, so the car type list is
                                // ordered by upper-cased description once the loop ends.
                                Collections.sort(mQuoteResultsCarTypes, CarTypeComparator);

                                if (resultsList.get(i).startsWith("SUPPLIERS|")) {
                                    s = resultsList.get(i).split("\\|");
                                    mQuoteResultsSuppliersItem = new ItemQuoteResultsFilter();
                                    mQuoteResultsSuppliersItem.setCode(s[2]);
                                    mQuoteResultsSuppliersItem.setDescription(s[3]);

                                    mQuoteResultsSuppliers.add(mQuoteResultsSuppliersItem);
                                }

                                // Suppliers reuse the description comparator and end up ordered by
                                // upper-cased supplier description.
                                Collections.sort(mQuoteResultsSuppliers, CarTypeComparator);

                                if (resultsList.get(i).startsWith("PASSENGERS|")) {
                                    s = resultsList.get(i).split("\\|");
                                    mQuoteResultsPassengersItem = new ItemQuoteResultsFilter();
                                    mQuoteResultsPassengersItem.setCode(s[1]);
                                    mQuoteResultsPassengersItem.setDescription(s[2]);

                                    mQuoteResultsPassengers.add(mQuoteResultsPassengersItem);
                                }

                                if (resultsList.get(i).startsWith("DOORS|")) {
                                    s = resultsList.get(i).split("\\|");
                                    mQuoteResultsDoorsItem = new ItemQuoteResultsFilter();
                                    mQuoteResultsDoorsItem.setCode(s[1]);
                                    mQuoteResultsDoorsItem.setDescription(s[2]);

                                    mQuoteResultsDoors.add(mQuoteResultsDoorsItem);
                                }

                                if (resultsList.get(i).startsWith("TRANSMISSION|")) {
                                    s = resultsList.get(i).split("\\|");
                                    mQuoteResultsTransmissionItem = new ItemQuoteResultsFilter();
                                    mQuoteResultsTransmissionItem.setCode(s[1]);
                                    mQuoteResultsTransmissionItem.setDescription(s[2]);

                                    mQuoteResultTransmission.add(mQuoteResultsTransmissionItem);
                                }

                                if (resultsList.get(i).startsWith("PEAKDATESMESSAGE|")) {
                                    s = resultsList.get(i).split("\\|");
                                    mPeakDatesMessage = s[1];
                                    // The pipe separates fields, so the message carries the marker
                                    // "ZRETURNZ" in its place, e.g. "A ZRETURNZ B" becomes "A |
                                    // B".
                                    mPeakDatesMessage = mPeakDatesMessage.replace("ZRETURNZ","|");
                                }
                            }

                            // "-1" if any result is a US location, otherwise "0"
                            String usLocation;
                            usLocation = "0";

                            // The first result whose flag is not "0" sets "-1" and stops the scan;
                            // with no results the value stays "0".
                            for (int k = 0; k <= mQuoteResults.size() - 1; k++) {
                                if (!mQuoteResults.get(k).getUSLocation().equals("0")) {
                                    usLocation = "-1";
                                    break;
                                } else {
                                    usLocation = "0";
                                }
                            }

                            // Only the filter lists, parameters, US flag and peak message travel
                            // as extras; the quote list itself stays in the static mQuoteResults.
                            Intent quoteResultsIntent = new Intent(getActivity(), QuoteResultsActivity.class);
                            Bundle extras = new Bundle();
                            extras.putSerializable("quoteParameters", mQuoteParameters);
                            extras.putSerializable("usLocation", usLocation);
                            extras.putSerializable("quoteResultsCarTypes", mQuoteResultsCarTypes);
                            extras.putSerializable("quoteResultsSuppliers", mQuoteResultsSuppliers);
                            extras.putSerializable("quoteResultsPassengers", mQuoteResultsPassengers);
                            extras.putSerializable("quoteResultsDoors", mQuoteResultsDoors);
                            extras.putSerializable("quoteResultsTransmission", mQuoteResultTransmission);
                            extras.putSerializable("peakDatesMessage", mPeakDatesMessage);
                            // The shared filter fields in WebServiceHelper are set from the saved
                            // quote's car, hire type, supplier and car type, and passenger, door
                            // and transmission filters get fixed "Any" texts, before the results
                            // screen starts.
                            WebServiceHelper.mCarTypeFilter = mSavedQuoteDetailsItem.getCarDecsription();
                            WebServiceHelper.mHireTypeFilter = mSavedQuoteDetailsItem.getHireTypedescription();
                            WebServiceHelper.mSupplierFilter = mSavedQuoteDetailsItem.getSupplierName();
                            WebServiceHelper.mPassengersFilter = "Any number of passengers";
                            WebServiceHelper.mDoorsFilter = "Any number of doors";
                            WebServiceHelper.mTransmissionFilter = "Any transmission";
                            WebServiceHelper.mSippFilter = mSavedQuoteDetailsItem.getCarType();
                            quoteResultsIntent.putExtras(extras);
                            startActivity(quoteResultsIntent);
                        }
                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Configures the shared image loader with a lowered thread priority, one cached size per image
     * in memory and debug logging; onCreate calls it every time the fragment is created.
     */
    public static void initImageLoader(Context context) {
        // Thread.NORM_PRIORITY is 5, so loader threads run at priority 3, below normal threads
        // such as the UI thread.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
        .threadPriority(Thread.NORM_PRIORITY - 2)
        .denyCacheImageMultipleSizesInMemory()
        .writeDebugLogs()
        .build();
        // Initialize ImageLoader with configuration.

        ImageLoader.getInstance().init(config);
    }
}
