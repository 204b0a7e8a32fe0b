/*
 * Shows one chosen car-hire quote: a header with price, supplier, car class, hire type, and pickup
 * and dropoff places and times, above a list of menu labels loaded from a string array resource.
 * onCreate takes the quote parameters, the result item and the detail list from the intent extras,
 * and the rows and buttons pass them on as extras to the activity they open. Row 5 and the save
 * button both run AsyncCallWS, which reads the shared mMethodTag to choose between fetching
 * supplier details and saving the quote, so the tag is set before each task is built. The fragment
 * is retained, and mTask lets onCreateView show the progress dialog again and onDestroyView
 * dismiss it when a running call spans a rotation.
 */
package com.cytatro.android.uscarhire;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class QuoteDetailsMenuFragment extends ListFragment {

	private ItemQuoteParameters mQuoteParameters;
	private ItemQuoteResults mQuoteResultsItem;
	/**
	 * Detail lines for the quote, taken from the extras; onCreate may append the narrative as one
	 * more entry, and this same list is passed on to QuoteDetailsActivity and
	 * OptionalExtrasActivity.
	 */
	ArrayList<ItemQuoteDetails> mQuoteDetails;
	private ItemSupplierDetails mSupplierDetailsItem;
	/**
	 * Rebuilt by each supplier lookup that returns records; being static, it is shared by every
	 * instance and outlives the fragment.
	 */
	public static ArrayList<ItemSupplierDetails> mSupplierDetails;
	ArrayList<String> mQuoteDetailsMenu;
	
	public static final String PREF_USERID = "userId";
	public static final String PREF_EMAILADDRESS = "emailAddress";
	/**
	 * Holds SUPPLIER or SAVEQUOTE, set by a click handler just before a task is built and read by
	 * that task in onPreExecute, doInBackground and onPostExecute, where any value other than
	 * SUPPLIER takes the save path.
	 */
	private String mMethodTag;
	// The call in flight, if any; its progress dialog is shown again on the activity a rotation makes.
	private AsyncCallWS mTask;
	
	/**
	 * The library singleton, which initImageLoader configures from onCreate.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get extras passed from previous activity
		Bundle extras = getActivity().getIntent().getExtras();
		// The unchecked casts assume the previous activity put these exact types under these keys.
		mQuoteParameters = (ItemQuoteParameters) extras
				.getSerializable("quoteParameters");
		mQuoteResultsItem = (ItemQuoteResults) extras
				.getSerializable("quoteResultsItem");
		mQuoteDetails = (ArrayList<ItemQuoteDetails>) extras
				.getSerializable("quoteDetails");

		// Add narrative to quote details if present
		if (!mQuoteResultsItem.getNarrative().toString().equals("")) {
			ItemQuoteDetails mQuoteDetailsItem = new ItemQuoteDetails();
			mQuoteDetailsItem.setIcon("NONE");
			mQuoteDetailsItem.setDetails(mQuoteResultsItem.getNarrative()
					.toString());
			mQuoteDetails.add(mQuoteDetailsItem);
		}

		// Add quote menu items array to array list
		mQuoteDetailsMenu = new ArrayList<String>();
		// onListItemClick maps positions 0 to 5 to actions, so the order of this resource array
		// decides what each row does; rows past 5 do nothing.
		String[] quoteDetailsArray = getResources().getStringArray(
				R.array.quote_details_menu_array);
		mQuoteDetailsMenu = new ArrayList<String>
				(Arrays.asList(quoteDetailsArray));
		QuoteDetailsAdapter qda = new QuoteDetailsAdapter(mQuoteDetailsMenu);

		setListAdapter(qda);
		// Keeps this instance, its fields and mTask across configuration changes, so a running
		// task still reaches this fragment afterwards.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		
		// Initialise image loader
		initImageLoader(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		// Set title in action bar
		getActivity().setTitle(R.string.quote_details_menu_title);

		// Enable arrow on action bar
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(
				true);

		View v = inflater.inflate(R.layout.fragment_quote_details_menu, parent,
				false);
		// Pickup and dropoff are each shown as day, short month name and four-digit year, then a
		// space and a 24-hour time, by joining these two formats.
		SimpleDateFormat mDateFormat = new SimpleDateFormat("dd MMM yyyy");
		SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");

		LinearLayout hire_type_panel = (LinearLayout) v
				.findViewById(R.id.hire_type_panel);

		if (mQuoteResultsItem.getUSLocation().equals("0")) {
			// Hide hire type panel
			hire_type_panel.setVisibility(View.GONE);
		} else {
			// Show hire type panel
			hire_type_panel.setVisibility(View.VISIBLE);
		}

		TextView totalPriceText = (TextView) v
				.findViewById(R.id.order_details_total_price_header);
		totalPriceText.setText(mQuoteResultsItem.getTotalPriceToDisplay());

		TextView supplierText = (TextView) v
				.findViewById(R.id.order_details_supplier);
		supplierText.setText(mQuoteResultsItem.getSupplier().toString());

		TextView carTypeText = (TextView) v
				.findViewById(R.id.order_details_car_type);
		carTypeText.setText(mQuoteResultsItem.getClassName().toString());

		TextView hireTypeText = (TextView) v
				.findViewById(R.id.quote_results_product);
		hireTypeText.setText(mQuoteResultsItem.getHireTypeText().toString());

		TextView locationText = (TextView) v
				.findViewById(R.id.quote_results_pickup);
		locationText
				.setText(mQuoteParameters.getPickupLocation().toString());

		TextView datesText = (TextView) v
				.findViewById(R.id.quote_results_pickup_dates);
		datesText.setText(mDateFormat.format(
				mQuoteParameters.getPickupDate()).toString()
				+ " "
				+ mTimeFormat.format(mQuoteParameters.getPickupDate())
						.toString());

		locationText = (TextView) v
				.findViewById(R.id.quote_results_dropoff);
		locationText.setText(mQuoteParameters
				.getDropoffLocation().toString());

		datesText = (TextView) v
				.findViewById(R.id.quote_results_dropoff_dates);
		datesText.setText(mDateFormat.format(
				mQuoteParameters.getDropoffDate()).toString()
				+ " "
				+ mTimeFormat.format(mQuoteParameters.getDropoffDate())
						.toString());

		TextView hireTypeLabel = (TextView) v
				.findViewById(R.id.quote_results_product_label);

		// A Canada or United States licence hides the hire type label and value with INVISIBLE,
		// which keeps their space in the layout, unlike the GONE used for the panel above.
		if (mQuoteParameters.getLicence().toString().equals("Canada")
				|| mQuoteParameters.getLicence().toString().equals("United States")) {
			// Hide hire type label and text
			hireTypeLabel.setVisibility(View.INVISIBLE);
			hireTypeText.setVisibility(View.INVISIBLE);
		} else {
			// Show hire type label and text
			hireTypeLabel.setVisibility(View.VISIBLE);
			hireTypeText.setVisibility(View.VISIBLE);
		}

		Button saveQuoteButton = (Button) v.findViewById(R.id.save_quote_button);
		saveQuoteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The tag is set before the task is constructed because its constructor and
				// onPreExecute already depend on it.
				mMethodTag = "SAVEQUOTE";
				new AsyncCallWS(getActivity()).execute();
			}
		});
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity()
				.getApplicationContext());
		// A stored user id of "0" hides the save button; any other stored value shows it.
		String userIDValue = prefs.getString(PREF_USERID, null);
		
		// Only display save quote button if user is logged in
		if (userIDValue.equals("0")) {
			// Hide save quote button
			saveQuoteButton.setVisibility(View.GONE);
		} else {
			// Display save quote button
			saveQuoteButton.setVisibility(View.VISIBLE);
		}

		Button bookCarButton = (Button) v.findViewById(R.id.book_car_button);
		bookCarButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Pass selected quote to the Optional Extras activity
				Intent i;

				i = new Intent(getActivity(),
						OptionalExtrasActivity.class);

				// Package extras for OptionalExtrasActivity
				Bundle extras = new Bundle();
				// The same quote objects this screen received are passed on, with a fixed mode of
				// QUOTERESULTS and an eraIncluded value of 0.
				extras.putSerializable("quoteDetails", mQuoteDetails);
				extras.putSerializable("mode", "QUOTERESULTS");
				extras.putSerializable("eraIncluded", 0);
				extras.putSerializable("quoteParameters", mQuoteParameters);
				extras.putSerializable("quoteResultsItem", mQuoteResultsItem);
				i.putExtras(extras);
				startActivity(i);

			}
		});

		// A task still running from before a rotation gets a new dialog on the new activity;
		// calling onPreExecute directly only sets the message and shows it, since the task has
		// already started.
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
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent i;
		Uri uriData;

		// Positions follow the order of quote_details_menu_array.
		switch (position) {

		case 0:
			// Quote details
			i = new Intent(getActivity(), QuoteDetailsActivity.class);

			// Package extras for next activity
			Bundle extras = new Bundle();
			extras.putSerializable("quoteParameters", mQuoteParameters);
			extras.putSerializable("quoteResultsItem", mQuoteResultsItem);
			extras.putSerializable("quoteDetails", mQuoteDetails);
			i.putExtras(extras);

			startActivity(i);
			break;
		case 1:
			// Terms & conditions
			uriData = Uri.parse("TERMS");
			i = new Intent(getActivity(), ViewTermsActivity.class);
			i.setData(uriData);

			// Package extras for ViewTermsActivity
			extras = new Bundle();
			extras.putSerializable("quoteResultsItem", mQuoteResultsItem);
			i.putExtras(extras);
			startActivity(i);
			break;
		case 2:
			// Excess information
			uriData = Uri.parse("EXCESS");
			i = new Intent(getActivity(), ViewTermsActivity.class);
			i.setData(uriData);

			// Package extras for ViewTermsActivity
			extras = new Bundle();
			extras.putSerializable("quoteResultsItem", mQuoteResultsItem);
			i.putExtras(extras);
			startActivity(i);
			break;
		case 3:
			// Fuel policy
			uriData = Uri.parse("FUEL");
			i = new Intent(getActivity(), ViewTermsActivity.class);
			i.setData(uriData);

			// Package extras for ViewTermsActivity
			extras = new Bundle();
			extras.putSerializable("quoteResultsItem", mQuoteResultsItem);
			i.putExtras(extras);
			startActivity(i);
			break;
		case 4:
			// Email quote details
			i = new Intent(getActivity(), EmailQuoteActivity.class);

			// Package extras for next activity
			extras = new Bundle();
			extras.putSerializable("quoteResultsItem", mQuoteResultsItem);
			i.putExtras(extras);

			startActivity(i);
			break;
		case 5:
			// Get supplier details
			mMethodTag = "SUPPLIER";
			new AsyncCallWS(getActivity()).execute();
			break;
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Inflate options menu from XML
		inflater.inflate(R.menu.return_to_home, menu);
	}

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

	public void returnToHomeButtonClicked() {
		Intent i;
		i = new Intent(getActivity(), MainMenuActivity.class);
		// CLEAR_TOP removes the activities above an existing MainMenuActivity in the back stack,
		// so Back from home does not return to this screen.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	private class QuoteDetailsAdapter extends ArrayAdapter<String> {
		int resIconId;

		public QuoteDetailsAdapter(ArrayList<String> quoteDetails) {
			// Resource id 0 is passed because getView inflates its own row layout. The retained
			// adapter holds the application context, not the activity a rotation replaces.
			super(getActivity().getApplicationContext(), 0, quoteDetails);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// if we weren't given a view, inflate one
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.list_item_quote_details_menu, null);
			}

			LinearLayout layout = (LinearLayout) convertView
					.findViewById(R.id.menu_row);

			// Configure the view for this Quote details item
			String qd = getItem(position);

			TextView quoteDetailsTextView = (TextView) convertView
					.findViewById(R.id.quote_details_detail);
			quoteDetailsTextView.setText(WebServiceHelper.translateSpecialXmlCharacters(qd));

			return convertView;

		}
	}

	// Class for calling web service asynchronously
	private class AsyncCallWS extends AsyncTask<String, Void, Void> {

		private ProgressDialog Dialog;
		/**
		 * Starts empty; doInBackground replaces it with the helper's reply.
		 */
		private String displayText = "";
		Context c;
		ItemGenericIDDescription mSelectedCategory = new ItemGenericIDDescription();

		public AsyncCallWS(Context c) {
			this.c = c;
			Dialog = new ProgressDialog(c);
			// Registering in the constructor, before execute runs, means mTask is set as soon as a
			// task exists; onPostExecute clears it.
			mTask = this;
		}

		@Override
		protected Void doInBackground(String... items) {

			// The supplier lookup is keyed by the quote's supplier code and the pickup location
			// id.
			if (mMethodTag.equals("SUPPLIER")) {
				// Get supplier details of selected quote
				displayText = WebServiceHelper.getSupplierDetails(c
						.getApplicationContext(), mQuoteResultsItem
						.getSupplierCode(), mQuoteParameters.getPickupLocationID());
			} else {
				// Get email address from preferences
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(c
								.getApplicationContext());
				// The save call is made for the email address stored in the default preferences.
				String emailAddress = prefs.getString(PREF_EMAILADDRESS, null);
				
				// Save selected quote
				displayText = WebServiceHelper.saveQuote(c
						.getApplicationContext(),
						emailAddress,
						mQuoteResultsItem.getQuoteID(),
						mQuoteResultsItem.getSupplierCode(),
						mQuoteResultsItem.getCarType(),
						mQuoteResultsItem.getHireType());
			}
			return null;
		}

		@Override
		protected void onPreExecute() {

			if (mMethodTag.equals("SUPPLIER")) {
				Dialog.setMessage(getString(R.string.getting_details_message));
			} else {
				Dialog.setMessage(getString(R.string.quote_details_menu_progress));
			}
			// The dialog can't be dismissed by the user, so it stays up until onPostExecute or
			// onDestroyView dismisses it.
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			// Cleared first, so a view rebuilt after this point does not show the dialog again.
			mTask = null;

			if (mMethodTag.equals("SUPPLIER")) {
				// NO_NETWORK and NONE show a message and fall through to the dismiss at the end,
				// while NO_RESULTS and the error reply dismiss and return early, so each path
				// dismisses the dialog once.
				if (displayText.equals("NO_NETWORK")) {
					WebServiceHelper.showDialog(getActivity(),
							getActivity().getLayoutInflater(),
							getString(R.string.no_network));
				} else if (displayText.equals("NO_RESULTS")) {
					WebServiceHelper.showDialog(getActivity(),
							getActivity().getLayoutInflater(),
							getString(R.string.faq_categories_search_error));
					Dialog.dismiss();
					return;
				} else if (displayText.equals("Error occured")) {

					WebServiceHelper.showToast(getActivity()
							.getApplicationContext(), Toast.LENGTH_LONG, getString(R.string.xml_error));
					Dialog.dismiss();
					return;
				} else if (displayText.equals("NONE")) {

					WebServiceHelper.showToast(getActivity()
							.getApplicationContext(), Toast.LENGTH_LONG, getString(R.string.xml_error));
				} else {
					// Split into supplier details items
					String[] SupplierDetailsArray = displayText.split("\\^");

					// Split into individual supplier details
					mSupplierDetails = new ArrayList<ItemSupplierDetails>();

					for (String s : SupplierDetailsArray) {
						// -1 keeps trailing empty fields, so a record ending in empty fields still
						// has all eight.
						String[] SupplierDetails = s.split("\\|", -1);
						
						// A new item is made for each record, so after the loop the field holds
						// the last record, which is the one passed to SupplierDetailsActivity; all
						// records stay in mSupplierDetails.
						mSupplierDetailsItem = new ItemSupplierDetails();
						mSupplierDetailsItem.setAddress(SupplierDetails[0]);
						mSupplierDetailsItem
								.setOpeningHours(SupplierDetails[1]);
						mSupplierDetailsItem.setPhoneNo(SupplierDetails[2]);
						mSupplierDetailsItem.setLatitude(SupplierDetails[3]);
						mSupplierDetailsItem.setLongitude(SupplierDetails[4]);
						mSupplierDetailsItem
								.setAverageRating(SupplierDetails[5]);
						mSupplierDetailsItem.setReviewCount(SupplierDetails[6]);
						mSupplierDetailsItem.setLocationHtml(WebServiceHelper
								.translateSpecialXmlCharacters(SupplierDetails[7]));

						mSupplierDetails.add(mSupplierDetailsItem);
					}

					// Start supplier details
					Intent i = new Intent(getActivity(),
							SupplierDetailsActivity.class);
					Bundle extras = new Bundle();
					extras.putSerializable("quoteParameters", mQuoteParameters);
					extras.putSerializable("quoteResultsIten", mQuoteResultsItem);
					extras.putSerializable("supplierDetailsItem", mSupplierDetailsItem);
					i.putExtras(extras);
					startActivity(i);
				}
			} else {
				// The save call reports success as the string "1"; any other reply shows the
				// failure dialog.
				if(!displayText.equals("1")) {
					WebServiceHelper.showDialog(getActivity(),
							getActivity().getLayoutInflater(),
							getString(R.string.quote_details_menu_save_fail));
				}	
			}
			
			Dialog.dismiss();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
	
	/**
	 * Configures the shared ImageLoader singleton with thread priority NORM_PRIORITY minus 2, that
	 * is 3, one cached size per image in memory, and debug logging.
	 */
	public static void initImageLoader(Context context) {
	    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
	        .threadPriority(Thread.NORM_PRIORITY - 2)
	        .denyCacheImageMultipleSizesInMemory()
	        .writeDebugLogs()
	        .build();
	    // Initialize ImageLoader with configuration.
	    ImageLoader.getInstance().init(config);	    
	}

	/**
	 * Redraws the list rows from the adapter's current list of menu labels.
	 */
	public void updateUI() {
		QuoteDetailsAdapter qda = (QuoteDetailsAdapter) getListAdapter();
		qda.notifyDataSetChanged();
	}

}
