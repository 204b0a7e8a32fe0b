/*
 * Shows one car hire quote: a header built from the chosen quote result and the original search
 * parameters, and a list of what the quote includes. onCreate reads three serialized intent
 * extras, hands the details list to the list adapter and configures the shared image loader.
 * onCreateView then fills the header text views and shows or hides panels from flags in the quote
 * and the licence country. The inner adapter renders each detail row with an icon and a localized
 * version of its English text, which it gets by replacing known phrases.
 */
package com.cytatro.android.uscarhire;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class QuoteDetailsFragment extends ListFragment {
	/**
	 * Holds the search the user ran; supplies locations, dates and licence country to
	 * onCreateView.
	 */
	private ItemQuoteParameters mQuoteParameters;
	private ItemQuoteResults mQuoteResultsItem;
	/**
	 * Backing list for the adapter; the adapter is built directly on this list.
	 */
	ArrayList<ItemQuoteDetails> mQuoteDetails;
	/**
	 * Static reference to the library's process-wide singleton; initImageLoader configures that
	 * same instance.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle receivedIntentInfo = getActivity().getIntent().getExtras();
		mQuoteParameters = (ItemQuoteParameters)receivedIntentInfo.getSerializable("quoteParameters");
		mQuoteResultsItem = (ItemQuoteResults)receivedIntentInfo.getSerializable("quoteResultsItem");
		// Unchecked cast: the "quoteDetails" extra must hold an ArrayList of ItemQuoteDetails.
		mQuoteDetails = (ArrayList<ItemQuoteDetails>)receivedIntentInfo.getSerializable("quoteDetails");

		// The adapter is created here rather than in onCreateView, so with the instance retained
		// it is built once and survives rotation.
		QuoteDetailsAdapter quoteDetailsAdapter = new QuoteDetailsAdapter(mQuoteDetails);
		setListAdapter(quoteDetailsAdapter);

		setRetainInstance(true);
		setHasOptionsMenu(true);

		initImageLoader(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		getActivity().setTitle(R.string.quote_details_title);
		(((AppCompatActivity)getActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
		View contextView = inflater.inflate(R.layout.fragment_quote_details, parent, false);
		// Both formats use the device's default locale, so month names follow it; the time is
		// 24-hour hours and minutes.
		SimpleDateFormat justTheDate = new SimpleDateFormat("dd MMM yyyy");
		SimpleDateFormat justTheTime = new SimpleDateFormat("HH:mm");

		LinearLayout hireTypePanel = (LinearLayout)contextView.findViewById(R.id.hire_type_panel);

		// Hide the hire type panel when the US location flag is "0"
		if (mQuoteResultsItem.getUSLocation().equals("0")) {
			hireTypePanel.setVisibility(View.GONE);
		} else {
			hireTypePanel.setVisibility(View.VISIBLE);
		}

		TextView totalPriceTextView = (TextView)contextView.findViewById(R.id.order_details_total_price_header);
		totalPriceTextView.setText(mQuoteResultsItem.getTotalPriceToDisplay());


		TextView supplierTextView = (TextView)contextView.findViewById(R.id.order_details_supplier);
		supplierTextView.setText(mQuoteResultsItem.getSupplier().toString());

		TextView classNameTextView = (TextView)contextView.findViewById(R.id.order_details_car_type);
		classNameTextView.setText(mQuoteResultsItem.getClassName().toString());

		TextView productTextView = (TextView)contextView.findViewById(R.id.quote_results_product);
		productTextView.setText(mQuoteResultsItem.getHireTypeText().toString());

		TextView pickupTextView = (TextView)contextView.findViewById(R.id.quote_results_pickup);
		pickupTextView.setText(mQuoteParameters.getPickupLocation().toString());

		TextView pickupDatesTextView = (TextView)contextView.findViewById(R.id.quote_results_pickup_dates);
		// Date and time come from the same Date value, joined by a space.
		pickupDatesTextView.setText(justTheDate.format(mQuoteParameters.getPickupDate()) + " " + justTheTime.format(mQuoteParameters.getPickupDate()));

		TextView dropoffTextView = (TextView)contextView.findViewById(R.id.quote_results_dropoff);
		dropoffTextView.setText(mQuoteParameters.getDropoffLocation().toString());

		TextView dropoffDatesTextView = (TextView)contextView.findViewById(R.id.quote_results_dropoff_dates);
		dropoffDatesTextView.setText(justTheDate.format(mQuoteParameters.getDropoffDate()) + " " + justTheTime.format(mQuoteParameters.getDropoffDate()));

		// Don't show the hire type if the licence is "Canada" or "United States"
		TextView hireTypeLabelTextView = (TextView)contextView.findViewById(R.id.quote_results_product_label);
		if (mQuoteParameters.getLicence().toString().equals("Canada") || mQuoteParameters.getLicence().toString().equals("United States")) {
			// INVISIBLE keeps the label and value taking up their space in the layout, unlike the
			// hire type panel above, which uses GONE and collapses.
			hireTypeLabelTextView.setVisibility(View.INVISIBLE);
			productTextView.setVisibility(View.INVISIBLE);
		} else {
			hireTypeLabelTextView.setVisibility(View.VISIBLE);
			productTextView.setVisibility(View.VISIBLE);
		}

		return contextView;
	}

	/**
	 * Finishes the activities above an existing main menu in the task instead of stacking a new
	 * one.
	 */
	public void returnToHomeButtonClicked() {
		// Go to the main menu screen
		Intent intent = new Intent(getActivity(), MainMenuActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	// Custom ArrayAdapter that renders each quote detail into a list item
	private class QuoteDetailsAdapter extends ArrayAdapter<ItemQuoteDetails> {
		/**
		 * Overwritten on every getView call; it only carries the id looked up for the row being
		 * drawn.
		 */
		int resIconId;

		public QuoteDetailsAdapter(ArrayList<ItemQuoteDetails> quoteDetails) {
			// No layout resource is given here; getView inflates the list item layout itself. The
			// retained adapter holds the application context, not the activity a rotation replaces.
			super(getActivity().getApplicationContext(), 0, quoteDetails);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// If we weren't given a view, inflate one
			if (convertView == null) {
				// Rows are recycled, so every view below is set on each call; otherwise a reused
				// row would keep the previous item's icon or text.
				convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_quote_details, null);
			}
			// Get the item we are dealing with which is appropriate for this position
			ItemQuoteDetails quoteDetailsItem = getItem(position);

			// Pick the icon, looking up its resource id by name
			if (quoteDetailsItem.getIcon().toString().equals("NONE")) {
				resIconId = convertView.getResources().getIdentifier("@drawable/checkmarkgreen20", "drawable", convertView.getContext().getPackageName());
			} else {
				resIconId = convertView.getResources().getIdentifier("@drawable/savetimeiconsmall", "drawable", convertView.getContext().getPackageName());
			}
			// A detail marked "NONE" gets the green check icon, and any other value gets the
			// save-time icon; getIdentifier returns 0 if a name is not found.
			ImageView imageView = (ImageView) convertView.findViewById(R.id.quote_details_icon);
			imageView.setImageResource(resIconId);

			// XML special characters are translated first, then hire type names, then each English
			// phrase in turn. Order matters: "Airport Fees" is replaced before "Airport Fee";
			// reversed, "Airport Fees" would become the localized fee text followed by a stray
			// "s". Two phrases share string 10 and two share string 9. "to the" comes last, so it
			// only matches text left after the longer phrases are replaced.
			String translatedText = WebServiceHelper.translateSpecialXmlCharacters(quoteDetailsItem.getDetails().toString());
			translatedText = WebServiceHelper.translateHireTypesText(getActivity().getApplicationContext(), translatedText)
					.replace("FREE Amendments", getResources().getString(R.string.quote_results_details_string_1))
					.replace("FREE Cancellations", getResources().getString(R.string.quote_results_details_string_2))
					.replace("NO Credit Card Fees", getResources().getString(R.string.quote_results_details_string_3))
					.replace("Unlimited Mileage", getResources().getString(R.string.quote_results_details_string_4))
					.replace("CDW (Collision Damage Waiver)", getResources().getString(R.string.quote_results_details_string_5))
					.replace("$1 Million Liability Cover", getResources().getString(R.string.quote_results_details_string_6))
					.replace("Sales Tax", getResources().getString(R.string.quote_results_details_string_7))
					.replace("State Tax", getResources().getString(R.string.quote_results_details_string_8))
					.replace("Airport Fees", getResources().getString(R.string.quote_results_details_string_9))
					.replace("CFC (Subject To Location)", getResources().getString(R.string.quote_results_details_string_10))
					.replace("Cfc (Customer Facility Charge)", getResources().getString(R.string.quote_results_details_string_10))
					.replace("Airport Fee", getResources().getString(R.string.quote_results_details_string_9))
					.replace("Collision Damage Waiver (With Excess)", getResources().getString(R.string.quote_results_details_string_17))
					.replace("Third Party Liability Insurance", getResources().getString(R.string.quote_results_details_string_18))
					.replace("Theft Waiver (With Excess)", getResources().getString(R.string.quote_results_details_string_19))
					.replace("Local Tax", getResources().getString(R.string.quote_results_details_string_20))
					.replace("Additional Drivers", getResources().getString(R.string.quote_results_details_string_14))
					.replace("Initial Tank Of Fuel", getResources().getString(R.string.quote_results_details_string_15))
					.replace("Mechanical Assistance", getResources().getString(R.string.quote_results_details_string_16))
					.replace("is priced in US Dollars only. The price you see here is an approximation based on an exchange rate of", getResources().getString(R.string.quote_results_details_string_11))
					.replace("and will vary depending on the rates used at the time of payment by your credit card processor. The total amount payable is $", getResources().getString(R.string.quote_results_details_string_13))
					.replace("to the", getResources().getString(R.string.quote_results_details_string_12));
			TextView detailsTextView = (TextView)convertView.findViewById(R.id.quote_details_detail);
			detailsTextView.setText(translatedText);

			return convertView;
		}
	}

	/**
	 * Static so it needs only a context. It configures the singleton with worker threads at a
	 * priority of NORM_PRIORITY minus 2, and with one cached copy per image in memory rather than
	 * one per size. Debug logging is on.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * The cast relies on onCreate having set a QuoteDetailsAdapter; it redraws the rows from the
	 * current contents of mQuoteDetails.
	 */
	public void updateUI() {
		((QuoteDetailsAdapter)getListAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.return_to_home, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handles the same two items as the payment screen: the return-to-home item and the up
		// arrow, which acts as back.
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
