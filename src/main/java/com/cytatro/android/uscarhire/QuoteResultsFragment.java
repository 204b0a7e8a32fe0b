/*
 * Shows the car hire quotes from one search in a list, lets the user sort and filter them, and
 * opens the booking and quote details screens for a chosen car. onCreate reads the search
 * parameters and filter option lists from the activity's intent. It copies the result list into
 * mOrigQuoteResults and mFilteredQuoteResults, binds QuotesAdapter to the filtered list, and
 * applies again any filters already held in WebServiceHelper's static fields. Filtering and
 * sorting rewrite mFilteredQuoteResults in place and then notify the adapter. When no quote is
 * left, a placeholder with car type "NONE" makes getView show a no cars message. The result lists,
 * adapter and filter menu item are static, so setFilters and getFilterDetails run without an
 * instance, and tapping a row starts AsyncCallWS, which fetches that quote's details off the main
 * thread and opens the details menu with them.
 */
package com.cytatro.android.uscarhire;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class QuoteResultsFragment extends ListFragment {

	/**
	 * The full result list for this search, taken in onCreate from one of two other fragments'
	 * static lists. setFilters and getFilterDetails reset it to a copy of mOrigQuoteResults, and
	 * the ALLCARS, CARTYPES and SUPPLIERS filters read from it.
	 */
	static ArrayList<ItemQuoteResults> mQuoteResults;
	/**
	 * Filter choices for the filter screen; onCreate fills these from the intent extras and
	 * filterButtonClicked passes them on unchanged.
	 */
	public static ArrayList<ItemQuoteResultsFilter> mQuoteResultsCarTypes;
	public static ArrayList<ItemQuoteResultsFilter> mQuoteResultsSuppliers;
	public static ArrayList<ItemQuoteResultsFilter> mQuoteResultsPassengers;
	public static ArrayList<ItemQuoteResultsFilter> mQuoteResultsDoors;
	public static ArrayList<ItemQuoteResultsFilter> mQuoteResultsTransmission;

	/**
	 * The list the adapter shows. After onCreate it is never replaced: every sort and filter
	 * clears and refills this same object, then calls notifyDataSetChanged.
	 */
	static ArrayList<ItemQuoteResults> mFilteredQuoteResults;
	static QuotesAdapter adapter; // Used to display the results in the list
									// view
	public static ArrayList<ItemQuoteDetails> mQuoteDetails;
	private ItemQuoteParameters mQuoteParameters; // To store the search
													// parameters
													// entered to generate the
													// quote
	LayoutInflater inflaterFinal;

	/**
	 * Shared loader singleton; initImageLoader configures it and getView uses it for car pictures
	 * and supplier logos.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Unfiltered copy of the results and the starting point of every setFilters run, so a looser
	 * filter can bring back quotes that an earlier, stricter one removed.
	 */
	static ArrayList<ItemQuoteResults> mOrigQuoteResults;
	/**
	 * Set in onCreateOptionsMenu and read by isFilterSet(true), so that call only works after the
	 * menu has been inflated.
	 */
	static private MenuItem mFilterMenuItem;
	private ItemQuoteDetails mQuoteDetailsItem;
	/**
	 * Location flag read from the intent. "0" turns on the estimated package cost sort button and
	 * the mandatory extras layout in each row; "-1" adds the hire type stage to setFilters.
	 */
	private static String mUsLocation = "0";

	/**
	 * Row index of the tapped quote, saved by onListItemClick and read by AsyncCallWS both on the
	 * worker thread and on the main thread.
	 */
	private int mQuotePosition;
	/**
	 * Peak dates text from the intent, where "NONE" means no message. getView calls contains on it
	 * for the first row, so it has to be non-null.
	 */
	private String mPeakDatesMessage;
	// The call in flight, if any; its progress dialog is shown again on the activity a rotation makes.
	private AsyncCallWS mTask;

	// Comparator used for the sorting of the cars by price
	public static Comparator<ItemQuoteResults> PriceComparator = new Comparator<ItemQuoteResults>() {

		// Thousands separators are stripped before parsing, so "1,250.00" becomes 1250.0 and sorts
		// after "980.50" (980.5), giving ascending total charge. A value that still isn't a number
		// after the strip throws NumberFormatException out of Collections.sort.
		public int compare(ItemQuoteResults quote1, ItemQuoteResults quote2) {
			float price1 = Float.parseFloat(quote1.getTotalCharge().replace(",",
					""));
			float price2 = Float.parseFloat(quote2.getTotalCharge().replace(",",
					""));
			return Float.valueOf(price1).compareTo(price2);
		}

	};

	// Comparator used for the sorting of the cars by car type
	public static Comparator<ItemQuoteResults> CarTypeComparator = new Comparator<ItemQuoteResults>() {

		// Both codes are upper-cased before comparing, so "cdar" and "CDAR" compare equal.
		public int compare(ItemQuoteResults quote1, ItemQuoteResults quote2) {
			// ascending order
			return quote1.getShortSipp().toUpperCase()
					.compareTo(quote2.getShortSipp().toUpperCase());
		}

	};
	
	// Comparator used for the sorting of the cars by estimated package cost
		public static Comparator<ItemQuoteResults> EstimatedPackageCostComparator = new Comparator<ItemQuoteResults>() {

			// Same parsing as PriceComparator, applied to the estimated package cost; this order
			// is only offered when the location flag is "0".
			public int compare(ItemQuoteResults quote1, ItemQuoteResults quote2) {
				float price1 = Float.parseFloat(quote1.getEstimatedPackageCost().replace(
						",", ""));
				float price2 = Float.parseFloat(quote2.getEstimatedPackageCost().replace(
						",", ""));
				return Float.valueOf(price1).compareTo(price2);
			}

		};

	// Method called when the activity is created
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras must return a bundle here, or the next line throws NullPointerException. Each
		// value is cast back to the type its key was stored with.
		Bundle extras = getActivity().getIntent().getExtras();
		mUsLocation = (String) extras.getSerializable("usLocation");
		mQuoteParameters = (ItemQuoteParameters) extras
				.getSerializable("quoteParameters");
		mQuoteResults = (ArrayList<ItemQuoteResults>) extras
				.getSerializable("quoteResults");
		mQuoteResultsCarTypes = (ArrayList<ItemQuoteResultsFilter>) extras
				.getSerializable("quoteResultsCarTypes");
		mQuoteResultsSuppliers = (ArrayList<ItemQuoteResultsFilter>) extras
				.getSerializable("quoteResultsSuppliers");
		mQuoteResultsPassengers = (ArrayList<ItemQuoteResultsFilter>) extras
				.getSerializable("quoteResultsPassengers");
		mQuoteResultsDoors = (ArrayList<ItemQuoteResultsFilter>) extras
				.getSerializable("quoteResultsDoors");
		mQuoteResultsTransmission = (ArrayList<ItemQuoteResultsFilter>) extras
				.getSerializable("quoteResultsTransmission");
		mPeakDatesMessage = (String) extras
				.getSerializable("peakDatesMessage");

		// The SIPP filter picks the source list: "All Sipps" takes GetQuoteFragment's list, and
		// anything else takes SavedQuotesFragment's, replacing the list just read from the extras.
		// Both are static fields and have to be filled before this fragment is created.
		if (WebServiceHelper.mSippFilter.equals("All Sipps")) {
			mQuoteResults = GetQuoteFragment.mQuoteResults;
		} else {
			mQuoteResults = SavedQuotesFragment.mQuoteResults;
		}

		// Kept untouched so that setFilters can always restart from the full set.
		mOrigQuoteResults = new ArrayList<ItemQuoteResults>(mQuoteResults);
		// A copy, so filtering and sorting leave the source list whole for a later results screen.
		// The adapter is bound to whatever list is here, so filtering must clear and refill it in
		// place; assigning a new list would leave the adapter showing the old one.
		mFilteredQuoteResults = new ArrayList<ItemQuoteResults>(mQuoteResults);
		adapter = new QuotesAdapter(mFilteredQuoteResults);
		setListAdapter(adapter);

		// The instance survives rotation, so onCreate is not rerun then and fields such as mTask
		// and mQuoteParameters keep their values. onCreateView and onDestroyView carry the
		// progress dialog across the activity swap.
		setRetainInstance(true);
		setHasOptionsMenu(true);

		// Runs on each creation, before any row is bound, because getView calls displayImage on
		// the shared loader.
		initImageLoader(getActivity());

		// If the search returned no quotes, a placeholder is added so that the list has one row to
		// carry the no cars message.
		checkNoCarsReturned();

		// Filters chosen earlier stay in WebServiceHelper's static fields. If any of them differs
		// from its "all" value, they are applied to this new result set. The stored values are
		// passed back in, so setFilters writes them unchanged and only rebuilds the list.
		if (isFilterSet(false)) {
			setFilters(WebServiceHelper.mCarTypeFilter,
					WebServiceHelper.mHireTypeFilter,
					WebServiceHelper.mSupplierFilter,
					WebServiceHelper.mPassengersFilter,
					WebServiceHelper.mDoorsFilter,
					WebServiceHelper.mTransmissionFilter,
					WebServiceHelper.mSippFilter);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		getActivity().setTitle(R.string.quote_results_title);
		((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		View v = inflater.inflate(R.layout.fragment_quote_results, parent,
				false);
		// Kept for showSortWindow, so the sort dialog can only be built after this view exists.
		inflaterFinal = inflater;
		// A task still running from before a rotation gets a new dialog on the new activity.
		// onPreExecute is called by hand only to show that dialog; the task itself is not
		// restarted.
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

		// Stored in a field and not passed to the task, because AsyncCallWS reads it when it
		// starts and again when it ends.
		mQuotePosition = position;

		// Run the code to connect to the web service
		new AsyncCallWS(getActivity()).execute();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.quote_results, menu);
		// Must be assigned before isFilterSet(true), which sets the icon on it.
		mFilterMenuItem = menu.findItem(R.id.menu_item_filter);
		isFilterSet(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Each handled item returns true to consume the event, and anything else goes to the
		// superclass. The home case is the up arrow enabled in onCreateView.
		switch (item.getItemId()) {
		case R.id.menu_item_filter:
			filterButtonClicked();
			return true;
		case R.id.menu_item_sort:
			sortButtonClicked();
			return true;
		case R.id.menu_item_return_to_home:
			returnToHomeButtonClicked();
			return true;
		case android.R.id.home:
			// Navigate back to the original activity
			getActivity().onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	// Called when the "Sort" toolbar icon is clicked
	public void sortButtonClicked() {
		// Show the popup window with the sort options
		showSortWindow(inflaterFinal);
	}

	// Method for the sort popup window
	private void showSortWindow(LayoutInflater inflater) {

		// Inflated with no parent because the view becomes the dialog's content.
		final View popupView = inflater.inflate(
				R.layout.quote_results_sort_window, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(popupView);
		final AlertDialog alertDialog = builder.create();

		Button sortPrice = (Button) popupView
				.findViewById(R.id.quote_results_sort_price);
		sortPrice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Each button dismisses the dialog first and then passes its sort code: 1 for
				// price, 2 for car type, 3 for estimated package cost.
				sortButtonClicked(1);
			}
		});

		Button sortCarType = (Button) popupView
				.findViewById(R.id.quote_results_sort_car_type);
		sortCarType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				sortButtonClicked(2);
			}
		});

		Button cancel = (Button) popupView
				.findViewById(R.id.sort_cancel_button);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		Button sortEstimatedPackageCost = (Button) popupView.findViewById(R.id.quote_results_sort_estimated_package_cost);
		sortEstimatedPackageCost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				sortButtonClicked(3);
			}
		});

		// This button is only shown when the location is "0"
		if (mUsLocation.equals("0")) {
		sortEstimatedPackageCost.setVisibility(View.VISIBLE);
		} else {
			sortEstimatedPackageCost.setVisibility(View.GONE);
		}

		alertDialog.show();
	}

	// Sort the search results as per the button selected in the popup window
	public void sortButtonClicked(int sortOption) {
		// Sorts the visible list in place, so the current filter stays applied; a code other than
		// 1 to 3 does nothing. setFilters rebuilds the list in mOrigQuoteResults order, so after a
		// filter run the sort has to be chosen again.
		switch (sortOption) {
		case 1:
			// Sort price
			Collections.sort(mFilteredQuoteResults, PriceComparator);
			adapter.notifyDataSetChanged();
			break;
		case 2:
			// Sort car type
			Collections.sort(mFilteredQuoteResults, CarTypeComparator);
			adapter.notifyDataSetChanged();
			break;
		case 3:
			// Sort estimated package cost
			Collections.sort(mFilteredQuoteResults, EstimatedPackageCostComparator);
			adapter.notifyDataSetChanged();
			break;
		}
	}

	// Called when the user selects the "Return to home" option off the menu
	public void returnToHomeButtonClicked() {
		Intent intent = new Intent(getActivity(), MainMenuActivity.class);
		// With CLEAR_TOP, if the main menu is already in the task, the activities above it, this
		// one included, are finished instead of a new copy being stacked on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	// Called when the "Filter" toolbar icon is clicked
	public void filterButtonClicked() {
		// Initialise the second Activity class
		Intent intent = new Intent(getActivity(), ResultsFilterActivity.class);
		// Only the search parameters, location flag and option lists go into the bundle; the
		// current filter choices are not put in it and remain in WebServiceHelper's static fields.
		Bundle args = new Bundle();
		args.putSerializable("quoteParameters", mQuoteParameters);
		args.putSerializable("usLocation", mUsLocation);
		args.putSerializable("quoteResultsCarTypes", mQuoteResultsCarTypes);
		args.putSerializable("quoteResultsSuppliers", mQuoteResultsSuppliers);
		args.putSerializable("quoteResultsPassengers", mQuoteResultsPassengers);
		args.putSerializable("quoteResultsDoors", mQuoteResultsDoors);
		args.putSerializable("quoteResultsTransmission",
				mQuoteResultsTransmission);
		intent.putExtras(args);
		startActivity(intent);
	}

	/**
	 * getListAdapter returns the same QuotesAdapter held in the static adapter field, so this only
	 * redraws the list after its data changed.
	 */
	public void updateUI() {
		((QuotesAdapter) getListAdapter()).notifyDataSetChanged();
	}

	/**
	 * Binds each quote to a list_item_quote_results row. Row 0 also carries the search header and
	 * the last row the rider panel.
	 */
	private class QuotesAdapter extends ArrayAdapter<ItemQuoteResults> {
		/**
		 * Backed directly by the list passed in, so changes to mFilteredQuoteResults show after
		 * notifyDataSetChanged. It holds the application context, not the activity a rotation
		 * replaces.
		 */
		public QuotesAdapter(ArrayList<ItemQuoteResults> quotes) {
			super(getActivity().getApplicationContext(), 0, quotes);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// If we weren't given a view, inflate one
			if (convertView == null) {
				// A null convertView means there is no row to recycle; otherwise an old row is
				// reused, which is why each branch below sets visibility and text for both cases
				// instead of relying on the layout defaults.
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.list_item_quote_results, null);
			}

			final LinearLayout whatDoTheIconsMeanPanel = (LinearLayout) convertView
					.findViewById(R.id.whatDoTheIconsMean);
			final LinearLayout peakDatesMessagePanel = (LinearLayout) convertView
					.findViewById(R.id.quote_results_peak_dates_message_panel);
			TextView riderPanel = (TextView) convertView
					.findViewById(R.id.rider_panel);

			// Only the last row shows the rider panel; with a single row, that row gets both the
			// rider panel and the header below.
			if (position == mFilteredQuoteResults.size() - 1) {
				riderPanel.setVisibility(View.VISIBLE);
			} else {
				riderPanel.setVisibility(View.GONE);
			}

			// Only row 0 carries the header: the search summary, peak dates message and the icons
			// help link. Other rows hide those panels, which a recycled first row would otherwise
			// keep.
			if (position > 0) {
				whatDoTheIconsMeanPanel.setVisibility(View.GONE);
				peakDatesMessagePanel.setVisibility(View.GONE);
			} else {
				whatDoTheIconsMeanPanel.setVisibility(View.VISIBLE);
				SimpleDateFormat dt = new SimpleDateFormat("dd MMM yyyy");
				SimpleDateFormat tm = new SimpleDateFormat("HH:mm");
				// Display the summary of what was typed on the previous screen
				TextView tv = (TextView) convertView
						.findViewById(R.id.quote_results_pickup);
				tv.setText(mQuoteParameters.getPickupLocation().toString());
				tv = (TextView) convertView
						.findViewById(R.id.quote_results_pickup_dates);
				tv.setText(dt.format(mQuoteParameters.getPickupDate()) + " "
						+ tm.format(mQuoteParameters.getPickupDate()));
				tv = (TextView) convertView
						.findViewById(R.id.quote_results_dropoff);
				tv.setText(mQuoteParameters.getDropoffLocation().toString());

				tv = (TextView) convertView
						.findViewById(R.id.quote_results_dropoff_dates);
				tv.setText(dt.format(mQuoteParameters.getDropoffDate()) + " "
						+ tm.format(mQuoteParameters.getDropoffDate()));

				// Format the peak dates message
				String mPeakDatesMessageTemp = mPeakDatesMessage;
				// The two checks run in order on the same variable, so the second tests the text
				// that the first may already have replaced. A match swaps the incoming text for a
				// localised string with the pickup location filled in.
				if (mPeakDatesMessageTemp.contains("It's very busy at")) {
					mPeakDatesMessageTemp = String.format(getResources().getString(R.string.quote_results_peak_dates_string_1), mQuoteParameters.getPickupLocation().toString());
				}
				if (mPeakDatesMessageTemp.contains("It's getting close to your pick up date at")) {
					mPeakDatesMessageTemp = String.format(getResources().getString(R.string.quote_results_peak_dates_string_2), mQuoteParameters.getPickupLocation().toString());
				}
				
				// Display the peak dates message if there is one otherwise hide this
				TextView peakDatesMessageView = (TextView) convertView
						.findViewById(R.id.quote_results_peak_dates_message);
				// Checked after the rewrite, so only the exact text "NONE" hides the panel.
				if (mPeakDatesMessageTemp.equals("NONE")) {
					peakDatesMessagePanel.setVisibility(View.GONE);
				} else {
					peakDatesMessagePanel.setVisibility(View.VISIBLE);
					peakDatesMessageView
							.setText(mPeakDatesMessageTemp);
				}

				// When the "What do the icons mean?" is clicked the user is
				// taken to a screen which explains what the icons mean
				TextView whatDoTheIconsMean = (TextView) convertView
						.findViewById(R.id.quote_results_icon_decode);
				// Action when this text is clicked
				whatDoTheIconsMean
						.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Initialize the IconDecodeActivity
									// class
									Intent intent = new Intent(getActivity(),
											IconDecodeActivity.class);
									startActivity(intent);
								}

						});

			}

			ItemQuoteResults item = getItem(position);
			TextView mNoCarsText = (TextView) convertView
					.findViewById(R.id.filter_no_cars);
			LinearLayout mCarResultsGroup = (LinearLayout) convertView
					.findViewById(R.id.car_results);
			// The placeholder from checkNoCarsReturned: the car details and the peak dates panel
			// are hidden, and only the no cars text is shown.
			if (item.getCarType().equals("NONE")) {
				peakDatesMessagePanel.setVisibility(View.GONE);
				mCarResultsGroup.setVisibility(View.GONE);
				mNoCarsText.setVisibility(View.VISIBLE);
			} else {
				mCarResultsGroup.setVisibility(View.VISIBLE);
				mNoCarsText.setVisibility(View.GONE);

				TextView tv = (TextView) convertView
						.findViewById(R.id.quote_results_class_name);
				tv.setText(item.getClassName().toString());
				String exampleCarString;
				tv = (TextView) convertView
						.findViewById(R.id.quote_results_example_car);
				exampleCarString = item.getExampleCar().toString()
						.replace("or similar", getResources().getString(R.string.quote_results_or_similar));
				tv.setText(exampleCarString);

				ImageView car_image = (ImageView) convertView
						.findViewById(R.id.quote_results_car_image);
				// The placeholder picture is set first, so a recycled row does not show the
				// previous car while the loader fetches this one.
				car_image.setImageResource(convertView.getResources()
						.getIdentifier(
								"@drawable/nocarimage",
								"drawable",
								convertView.getContext().getPackageName()));
				imageLoader.displayImage(item.getCarImageUrl(), car_image);

				ImageView supplier_logo = (ImageView) convertView
						.findViewById(R.id.quote_results_supplier_logo);
				// The supplier name is lower-cased and its spaces are encoded, so a supplier "Big
				// Car" gives big%20car.png at the end of the logo path.
				String supplierLogoURL = "https://www.rentals.example/assets/img/logos/"
						+ item.getSupplier().toString().toLowerCase()
								.replace(" ", "%20") + ".png";
				imageLoader.displayImage(supplierLogoURL, supplier_logo);

				// Icons fill the ImageViews tagged "1", "2", ... in order, so shown icons pack to
				// the left. With best value and Airport, slots 1 and 2 are used and 3 to 7 are
				// cleared. Only one location type icon can match. An empty location type shows the
				// same bus icon as "Shuttle". At most five icons fit, and every slot after the
				// last one up to "7" is cleared, so the layout needs tags up to "7". Otherwise
				// findViewWithTag returns null.
				Integer nextTag = 1;
				ImageView feature_icon;
				// Any value other than "0" shows the best value tick, while the other flags below
				// need exactly "YES".
				if (!item.getBestValueIcon().toString().equals("0")) {
					// Best value
					feature_icon = (ImageView) convertView.findViewWithTag(String.valueOf(nextTag));
					feature_icon.setImageResource(convertView.getResources().getIdentifier(
							"@drawable/tickiconsmall", "drawable",
							convertView.getContext().getPackageName()));
					nextTag++;
				}
				if (item.getSaveTimeIcon().toString().equals("YES")) {
					feature_icon = (ImageView) convertView.findViewWithTag(String.valueOf(nextTag));
					// Save time icon
					feature_icon.setImageResource(convertView.getResources().getIdentifier(
							"@drawable/savetimeiconsmall", "drawable",
							convertView.getContext().getPackageName()));
					nextTag++;
				}
				if (item.getUpgradeIcon().toString().equals("YES")) {
					feature_icon = (ImageView) convertView.findViewWithTag(String.valueOf(nextTag));
					// Upgrade icon
					feature_icon.setImageResource(convertView.getResources().getIdentifier(
							"@drawable/upgradeiconsmall", "drawable",
							convertView.getContext().getPackageName()));
					nextTag++;
				}

				if (item.getLocationTypeIcon().toString().equals("Airport")) {
					feature_icon = (ImageView) convertView.findViewWithTag(String.valueOf(nextTag));
					feature_icon.setImageResource(convertView.getResources().getIdentifier(
							"@drawable/planeiconsmall", "drawable",
							convertView.getContext().getPackageName()));
					nextTag++;
				}
				if (item.getLocationTypeIcon().toString().equals("Shuttle")) {
					feature_icon = (ImageView) convertView.findViewWithTag(String.valueOf(nextTag));
					feature_icon.setImageResource(convertView.getResources().getIdentifier(
							"@drawable/busiconsmall", "drawable",
							convertView.getContext().getPackageName()));
					nextTag++;
				}
				if (item.getLocationTypeIcon().toString().equals("City")) {
					feature_icon = (ImageView) convertView.findViewWithTag(String.valueOf(nextTag));
					feature_icon.setImageResource(convertView.getResources().getIdentifier(
							"@drawable/cityiconsmall", "drawable",
							convertView.getContext().getPackageName()));
					nextTag++;
				}
				if (item.getLocationTypeIcon().toString().equals("Port")) {
					feature_icon = (ImageView) convertView.findViewWithTag(String.valueOf(nextTag));
					feature_icon.setImageResource(convertView.getResources().getIdentifier(
							"@drawable/shipiconsmall", "drawable",
							convertView.getContext().getPackageName()));
					nextTag++;
				}
				if (item.getLocationTypeIcon().toString().equals("")) {
					feature_icon = (ImageView) convertView.findViewWithTag(String.valueOf(nextTag));
					feature_icon.setImageResource(convertView.getResources().getIdentifier(
							"@drawable/busiconsmall", "drawable",
							convertView.getContext().getPackageName()));
					nextTag++;
				}

				if (item.getChoiceLocationIcon().toString().equals("YES")) {
					feature_icon = (ImageView) convertView.findViewWithTag(String.valueOf(nextTag));
					// Choice location icon
					feature_icon.setImageResource(convertView.getResources().getIdentifier(
							"@drawable/choiceiconsmall", "drawable",
							convertView.getContext().getPackageName()));
					nextTag++;
				}

				// Clear the icon slots after the last icon so icons from a recycled view
				// don't stay there
				for (; nextTag <= 7; nextTag++) {
					feature_icon = (ImageView) convertView.findViewWithTag(String.valueOf(nextTag));
					feature_icon.setImageResource(0);
				}

				tv = (TextView) convertView
						.findViewById(R.id.quote_results_passengers);
				// The raw seat and case counts are put into localised format strings as they are.
				String passengerText = item.getPassengers().toString();
					passengerText = String.format(getResources().getString(R.string.quote_results_seats), passengerText);
					tv.setText(passengerText);

				String luggageText;
				tv = (TextView) convertView
						.findViewById(R.id.quote_results_luggage);
				luggageText = item.getLuggage().toString();
					luggageText = String.format(getResources().getString(R.string.quote_results_cases), luggageText);
					tv.setText(luggageText);

				LinearLayout numberDoorsPanel = (LinearLayout) convertView.findViewById(R.id.quote_results_doors_panel);
				TextView numberDoors = (TextView) convertView.findViewById(R.id.quote_results_doors);
				// A door count of "0" hides the whole doors panel instead of printing zero.
				if (item.getDoors().toString().equals("0")) {
					numberDoorsPanel.setVisibility(View.GONE);
				} else {
					numberDoorsPanel.setVisibility(View.VISIBLE);
					numberDoors.setText(String.format(getResources().getString(R.string.quote_results_doors), item.getDoors().toString()));
				}
				
				tv = (TextView) convertView
						.findViewById(R.id.quote_results_aircon);
				// Only exactly "Y" counts as air conditioning; any other value, empty text
				// included, shows the no air conditioning text.
				if (item.getAirCon().toString().equals("Y")) {
					tv.setText(getResources().getString(R.string.quote_results_air_conditioning));
				} else {
					tv.setText(getResources().getString(R.string.quote_results_no_air_conditioning));
				}

				tv = (TextView) convertView
						.findViewById(R.id.quote_results_automatic);
				// Only "M" shows manual; every other value, an empty one included, is shown as
				// automatic.
				if (item.getAutomatic().toString().equals("M")) {
					tv.setText(getResources().getString(R.string.quote_results_manual));
				} else {
					tv.setText(getResources().getString(R.string.quote_results_automatic));
				}

				final LinearLayout customerRatingLayout = (LinearLayout) convertView
						.findViewById(R.id.quote_results_rating_panel);
				tv = (TextView) convertView
						.findViewById(R.id.quote_results_rating);
				tv.setText(item.getRating() + " / 5");

				// The text is set even when the panel is then hidden. Only the exact text "0.0"
				// hides it, so "0" or "0.00" would still show.
				if (item.getRating().equals("0.0")) {
					customerRatingLayout.setVisibility(View.GONE);
				} else {
					customerRatingLayout.setVisibility(View.VISIBLE);
				}

				tv = (TextView) convertView
						.findViewById(R.id.quote_results_total_price);
				String finalTotalPrice = item.getTotalPriceToDisplay()
						.toString();
				tv.setText(finalTotalPrice);

				String hireTypeLongText = item.getHireTypeLongText()
						.toString();
				// For location "0" this translated text is replaced further down by the estimated
				// package cost line; for other locations it is set again unchanged.
				hireTypeLongText = WebServiceHelper.translateHireTypesText(getActivity()
						.getApplicationContext(), hireTypeLongText);

				TextView hireTypeLongTextTV = (TextView) convertView
						.findViewById(R.id.quote_results_hire_type_message);
				hireTypeLongTextTV.setText(hireTypeLongText);

				// Captured as a final local, as the anonymous listener requires. Each bind sets a
				// new listener, so a recycled row opens the summary of the quote it now shows.
				if (mUsLocation.equals("0")) {
					final String estimatedPackageCostSummary = item.getEstimatedPackageCostSummary().toString();
					// When the "Est. package cost" value is clicked the user is
					// shown details of how this is calculated
					hireTypeLongTextTV.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Initialize the ExtraCostsSummaryActivity
										// class
										Intent intent = new Intent(getActivity(),
												ExtraCostsSummaryActivity.class);
										Bundle args = new Bundle();
										args.putSerializable("htmlToDisplay",
												estimatedPackageCostSummary);
										intent.putExtras(args);
										startActivity(intent);
									}

							});

				}

				Button bookButton = (Button) convertView
						.findViewById(R.id.quote_results_book_button);
				// The position is stored on the button and read back on click, so the listener
				// uses the index this row was last bound to, even after recycling.
				bookButton.setTag(position);
				bookButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ItemQuoteResults item = new ItemQuoteResults();
						int position = (Integer) v.getTag();
						// The quote is read from mFilteredQuoteResults at click time, by the index
						// stored on the button.
						item = mFilteredQuoteResults.get(position);

						// Initialise the second Activity class
						Intent intent = new Intent(getActivity(),
								OptionalExtrasActivity.class);

						Bundle args1 = new Bundle();

						// mQuoteDetails is the static list filled by the last AsyncCallWS run that
						// returned details.
						args1.putSerializable("mode", "QUOTERESULTS");
						args1.putSerializable("eraIncluded", 0);
						args1.putSerializable("quoteDetails", mQuoteDetails);
						args1.putSerializable("quoteParameters",
								mQuoteParameters);
						args1.putSerializable("quoteResultsItem", item);

						intent.putExtras(args1);
						startActivity(intent);
					}
				});

				TextView dropCharge = (TextView) convertView
						.findViewById(R.id.quote_results_drop_charge);
				dropCharge
						.setText(item.getDropChargeNarrative().toString());
				String mandatoryExtrasNarrative;
				if (mUsLocation.equals("0")) {
					// Like the package cost summary above, this makes the drop charge text open
					// the payable locally summary when clicked.
					final String mPayableLocallySummary = item
							.getPayableLocallySummary().toString();
					dropCharge.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Initialize the ExtraCostsSummaryActivity
										// class
										Intent intent = new Intent(getActivity(),
												ExtraCostsSummaryActivity.class);
										Bundle args = new Bundle();
										args.putSerializable("htmlToDisplay",
												mPayableLocallySummary);
										intent.putExtras(args);
										startActivity(intent);
									}

							});

				} 

				// For location "0" both text views are styled as labels. The hire type text
				// becomes the estimated package cost, with the currency symbol placed straight
				// before the amount, so "$" and "412.00" give "$412.00" inside the format string.
				if (mUsLocation.equals("0")) {
					hireTypeLongTextTV.setGravity(Gravity.CENTER_HORIZONTAL);
					hireTypeLongTextTV.setTypeface(null, Typeface.BOLD);
					hireTypeLongTextTV.setTextColor(Color.parseColor("#FFFFFF"));
					hireTypeLongTextTV.setBackgroundColor(Color.parseColor("#5DC0DC"));

						String estimatedPackageCost = getResources().getString(R.string.quote_results_total_estimated_package_cost);
						estimatedPackageCost = String.format(estimatedPackageCost, item.getDisplayCurrencySymbol().toString() + item.getEstimatedPackageCost().toString());
						hireTypeLongTextTV.setText(estimatedPackageCost);
				
					// Only display the mandatory extras summary if the total
					// of the mandatory extras is not 0.00
					if (item.getTotalMandatoryCosts().toString()
							.equals("0.00")) {
						// The total has to be exactly "0.00" to count as none. The style is reset
						// here as well, because a recycled row may still carry the bold style of
						// the other branch.
						dropCharge.setGravity(Gravity.LEFT);
						dropCharge.setTypeface(null, Typeface.NORMAL);
						dropCharge.setTextColor(Color.parseColor("#AAAAAA"));
						dropCharge.setBackgroundColor(Color.parseColor("#FFFFFF"));
						dropCharge.setText(getString(R.string.quote_results_no_mandatory_extras));
					} else {
						dropCharge.setGravity(Gravity.CENTER_HORIZONTAL);
						dropCharge.setTypeface(null, Typeface.BOLD);
						dropCharge.setTextColor(Color.parseColor("#FFFFFF"));
						dropCharge.setBackgroundColor(Color.parseColor("#AAAAAA"));

						// WebServiceHelper turns the currency code into a symbol, which is joined
						// to the total and put into the localised mandatory extras string.
						mandatoryExtrasNarrative = String.format(
								getResources().getString(
										R.string.quote_results_mandatory_extras),
										WebServiceHelper.formatCurrencySymbol(item
														.getTotalMandatoryCurrency()
														.toString())
														+ item.getTotalMandatoryCosts()
																.toString());
						dropCharge.setText(mandatoryExtrasNarrative);
					}
				} else {
					// Outside location "0" the drop charge shows its narrative, or the no notes
					// text when the narrative is empty.
					hireTypeLongTextTV.setText(hireTypeLongText);
					// No drop charge narrative
					if (item.getDropChargeNarrative().equals("")) {
						dropCharge
								.setTextColor(Color.parseColor("#AAAAAA"));
						dropCharge.setText(getString(R.string.quote_results_no_notes));
					} else {
						// The plain text colour of the row, as on the rider panel, so a recycled
						// "no notes" row's grey does not stay.
						dropCharge.setTextColor(riderPanel.getTextColors());
						dropCharge.setText(item.getDropChargeNarrative()
								.toString());
					}
				}

			}

			return convertView;
		}
	}

	// Use the following method to filter the results based on the filters the
	// user has set.
	// filterType can be "ALLCARS", "CARTYPES" or "SUPPLIERS"
	// filter should be the car type or supplier code
	public static void getFilterDetails(String filterType, String filter,
			ArrayList<ItemQuoteResults> quoteResults) {

		// Reset the original list if the user does not want to filter on ALL
		// cars
		if (!filterType.equals("ALLCARS")) {
			// Any filter type other than ALLCARS starts from the unfiltered results, while ALLCARS
			// shows whatever mQuoteResults holds at the moment.
			mQuoteResults = new ArrayList<ItemQuoteResults>(mOrigQuoteResults);
		}

		filterQuoteResults(filterType, filter);

	}

	// This is the method that does the actual filtering
	// Differentiate whether you are filtering on car types or suppliers
	protected static void filterQuoteResults(String filterCategory,
			String filter) {
		// Cleared in place because the adapter holds this list object. An unknown category matches
		// none of the branches and leaves the list empty, with no placeholder added.
		mFilteredQuoteResults.clear();

		if (filterCategory.equals("ALLCARS")) {
			for (ItemQuoteResults item : mQuoteResults) {
				mFilteredQuoteResults.add(item);
			}
		}

		// CARTYPES compares the car type code, while the car type stage in setFilters compares the
		// class name.
		if (filterCategory.equals("CARTYPES")) {
			for (ItemQuoteResults item : mQuoteResults) {
				if (item.getCarType().equals(filter)) {
					mFilteredQuoteResults.add(item);
				}
			}
		}

		if (filterCategory.equals("SUPPLIERS")) {
			for (ItemQuoteResults item : mQuoteResults) {
				// Suppliers match by code here, while setFilters matches them by supplier name.
				if (item.getSupplierCode().equals(filter)) {
					mFilteredQuoteResults.add(item);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	public static void setFilters(String carTypeFilter, String hireTypeFilter,
			String supplierFilter, String passengersFilter, String doorsFilter,
			String transmissionFilter, String sippFilter) {
		ArrayList<ItemQuoteResults> quoteResultsTemp = new ArrayList<ItemQuoteResults>();
		// The new choices are written to WebServiceHelper's static fields first; the stages below
		// read them from there, and so does a later onCreate.
		WebServiceHelper.mCarTypeFilter = carTypeFilter;
		WebServiceHelper.mHireTypeFilter = hireTypeFilter;
		WebServiceHelper.mSupplierFilter = supplierFilter;
		WebServiceHelper.mPassengersFilter = passengersFilter;
		WebServiceHelper.mDoorsFilter = doorsFilter;
		WebServiceHelper.mTransmissionFilter = transmissionFilter;
		WebServiceHelper.mSippFilter = sippFilter;
		isFilterSet(false);

		// mQuoteResults is reset to the full set as well, so a later getFilterDetails call with
		// ALLCARS shows everything.
		mQuoteResults = new ArrayList<ItemQuoteResults>(mOrigQuoteResults);

		quoteResultsTemp.addAll(mOrigQuoteResults);

		// Each stage below clears the shared list, adds the items that pass from quoteResultsTemp,
		// then copies them back into quoteResultsTemp for the next stage, so the stages combine as
		// AND. A stage set to its "all" value passes every item.
		mFilteredQuoteResults.clear();
		// Car types
		for (ItemQuoteResults item : quoteResultsTemp) {
			if (WebServiceHelper.mCarTypeFilter.equals("All car types")) {
				mFilteredQuoteResults.add(item);
			} else {
				if (item.getClassName().equals(
						WebServiceHelper.mCarTypeFilter)) {
					mFilteredQuoteResults.add(item);
				}
			}
		}
		quoteResultsTemp = new ArrayList<ItemQuoteResults>(
				mFilteredQuoteResults);
		
		// The hire type stage runs only for location "-1"; for any other location a stored hire
		// type choice does not narrow the list.
		if (mUsLocation.equals("-1")) {
			// Hire types (only when the location is "-1")
			mFilteredQuoteResults.clear();
			for (ItemQuoteResults item : quoteResultsTemp) {
				if (WebServiceHelper.mHireTypeFilter.equals("All hire types")) {
					mFilteredQuoteResults.add(item);
				} else {
					if (item.getHireTypeText().equals(WebServiceHelper.mHireTypeFilter)) {
						mFilteredQuoteResults.add(item);
					}
				}
			}
			quoteResultsTemp = new ArrayList<ItemQuoteResults>(
					mFilteredQuoteResults);
		}

		// Suppliers
		mFilteredQuoteResults.clear();
		for (ItemQuoteResults item : quoteResultsTemp) {
			if (WebServiceHelper.mSupplierFilter.equals("All suppliers")) {
				mFilteredQuoteResults.add(item);
			} else {
				if (item.getSupplier().equals(
						WebServiceHelper.mSupplierFilter)) {
					mFilteredQuoteResults.add(item);
				}
			}
		}
		quoteResultsTemp = new ArrayList<ItemQuoteResults>(
				mFilteredQuoteResults);

		// Passengers
		mFilteredQuoteResults.clear();
		for (ItemQuoteResults item : quoteResultsTemp) {
			if (WebServiceHelper.mPassengersFilter
					.equals("Any number of passengers")) {
				mFilteredQuoteResults.add(item);
			} else {
				// Passengers and doors are minimums: with a filter of "5", a car seating "4" is
				// dropped and one seating "7" is kept. Both sides go through Integer.valueOf, so a
				// non-numeric value throws NumberFormatException.
				if (Integer.valueOf(item.getPassengers()) >= Integer
						.valueOf(WebServiceHelper.mPassengersFilter)) {
					mFilteredQuoteResults.add(item);
				}
			}
		}
		quoteResultsTemp = new ArrayList<ItemQuoteResults>(
				mFilteredQuoteResults);

		// Doors
		mFilteredQuoteResults.clear();
		for (ItemQuoteResults item : quoteResultsTemp) {
			if (WebServiceHelper.mDoorsFilter.equals("Any number of doors")) {
				mFilteredQuoteResults.add(item);
			} else {
				if (Integer.valueOf(item.getDoors()) >= Integer
						.valueOf(WebServiceHelper.mDoorsFilter)) {
					mFilteredQuoteResults.add(item);
				}
			}
		}
		quoteResultsTemp = new ArrayList<ItemQuoteResults>(
				mFilteredQuoteResults);

		// Transmission
		mFilteredQuoteResults.clear();
		for (ItemQuoteResults item : quoteResultsTemp) {
			if (WebServiceHelper.mTransmissionFilter
					.equals("Any transmission")) {
				mFilteredQuoteResults.add(item);
			} else {
				String whichTransmission = "" ;
						// "Automatic" maps to the code "A" and every other choice to "M", the same
						// codes getView reads for the transmission text.
						if (WebServiceHelper.mTransmissionFilter
								.equals("Automatic")) {
							whichTransmission = "A";
						} else {
							whichTransmission = "M";
						}
					if (item.getAutomatic().equals(whichTransmission)) {
						mFilteredQuoteResults.add(item);
					}
			}
		}
		quoteResultsTemp = new ArrayList<ItemQuoteResults>(
				mFilteredQuoteResults);

		// SIPP
		mFilteredQuoteResults.clear();
		for (ItemQuoteResults item : quoteResultsTemp) {
			if (WebServiceHelper.mSippFilter.equals("All Sipps")) {
				mFilteredQuoteResults.add(item);
			} else {
				// The SIPP stage keeps only cars whose car type code equals the filter exactly.
				if (item.getCarType().equals(
						WebServiceHelper.mSippFilter)) {
					mFilteredQuoteResults.add(item);
				}
			}
		}
		quoteResultsTemp = new ArrayList<ItemQuoteResults>(
				mFilteredQuoteResults);

		// An empty result gets the placeholder before the adapter redraws.
		checkNoCarsReturned();
		adapter.notifyDataSetChanged();
	}

	public static void initImageLoader(Context context) {
		// Loader threads run two steps below normal priority, only one decoded size per image is
		// kept in the memory cache, and debug logs are written. This runs from every onCreate.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().writeDebugLogs().build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	public static void checkNoCarsReturned() {
		// If no cars returned, simply returned a car of type NONE and this will
		// tell the system not to show the results
		if (mFilteredQuoteResults.size() == 0) {
			// getView checks this car type before anything else and reads no other field of the
			// placeholder.
			ItemQuoteResults item = new ItemQuoteResults();
			item.setCarType("NONE");
			mFilteredQuoteResults.add(item);
		}
	}

	private static Boolean isFilterSet(Boolean updateFilterIcon) {
		// Becomes true when any of the six filters other than SIPP differs from its "all" value;
		// the SIPP filter is not checked here.
		Boolean mulitpleFiltersSet = false;

		if (!WebServiceHelper.mCarTypeFilter.equals("All car types")) {
			mulitpleFiltersSet = true;
		}
		if (!WebServiceHelper.mHireTypeFilter.equals("All hire types")) {
			mulitpleFiltersSet = true;
		}
		if (!WebServiceHelper.mSupplierFilter.equals("All suppliers")) {
			mulitpleFiltersSet = true;
		}
		if (!WebServiceHelper.mPassengersFilter
				.equals("Any number of passengers")) {
			mulitpleFiltersSet = true;
		}
		if (!WebServiceHelper.mDoorsFilter.equals("Any number of doors")) {
			mulitpleFiltersSet = true;
		}
		if (!WebServiceHelper.mTransmissionFilter.equals("Any transmission")) {
			mulitpleFiltersSet = true;
		}

		// With updateFilterIcon true, the menu icon is set, and when all six filters are empty
		// strings the result is forced to false. mFilterMenuItem must already be assigned.
		if (updateFilterIcon == true) {
			mFilterMenuItem
					.setIcon(R.drawable.ic_action_798_filter_toolbar2x);
			if (WebServiceHelper.mCarTypeFilter.equals("")
					&& WebServiceHelper.mHireTypeFilter.equals("")
					&& WebServiceHelper.mSupplierFilter.equals("")
					&& WebServiceHelper.mPassengersFilter.equals("")
					&& WebServiceHelper.mDoorsFilter.equals("")
					&& WebServiceHelper.mTransmissionFilter.equals("")) {
				mFilterMenuItem
						.setIcon(R.drawable.ic_action_798_filter_toolbar2x);
				mulitpleFiltersSet = false;
			}
		}
		return mulitpleFiltersSet;

	}

	// Fetches the details of the selected quote in the background
	private class AsyncCallWS extends AsyncTask<String, Void, Void> {
		/**
		 * Replaced by doInBackground before it is used.
		 */
		ItemQuoteResults mSelectedQuote = new ItemQuoteResults();

		@Override
		protected Void doInBackground(String... params) {
			// This reads the shared list at mQuotePosition on a worker thread. onPostExecute reads
			// the same index again, which gives the same quote only while the list is unchanged.
			mSelectedQuote = mFilteredQuoteResults
					.get(mQuotePosition);
			// onPostExecute treats the result as "NO_NETWORK", as "NONE", or as '^'-separated
			// records of '|'-separated fields.
			displayText = WebServiceHelper.getDetailsIncluded(c
					.getApplicationContext(), mSelectedQuote.getCountryID(),
					mSelectedQuote.getHireType(), mSelectedQuote
							.getSupplierCode(), mSelectedQuote.getBookingType(),
					mSelectedQuote.getUSLocation(), mSelectedQuote
							.getInclusions());
			return null;
		}

		/**
		 * Starts empty; doInBackground sets it before onPostExecute reads it.
		 */
		private String displayText = "";
		private ProgressDialog Dialog;
		Context c;

		/**
		 * Created on the main thread by onListItemClick, with the dialog bound to the activity
		 * passed in.
		 */
		public AsyncCallWS(Context context) {
			c = context;
			Dialog = new ProgressDialog(c);
			// Registers itself as the running task so that onCreateView and onDestroyView can
			// carry its dialog across a rotation.
			mTask = this;
		}

		@Override
		protected void onPreExecute() {
			// Not cancelable, so back does not close it while the fetch runs. onCreateView also
			// calls this by hand to show a fresh dialog after a rotation.
			Dialog.setMessage(getString(R.string.quote_details_progress_message));
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			// Cleared first, so a view created after this point does not show the dialog again.
			mTask = null;
			mSelectedQuote = mFilteredQuoteResults
					.get(mQuotePosition);
			// A network failure gets a dialog, "NONE" gets a long toast, and anything else is
			// parsed and opens the details menu. The progress dialog is dismissed in all three
			// cases.
			if (displayText.equals("NO_NETWORK")) {
				WebServiceHelper.showDialog(getActivity(),
						getActivity().getLayoutInflater(),
						getString(R.string.no_network));
			} else {
				if (displayText.equals("NONE")) {
					WebServiceHelper.showToast(getActivity()
							.getApplicationContext(), Toast.LENGTH_LONG,
							getString(R.string.logon_fail));
				} else {
					mQuoteDetails = new ArrayList<ItemQuoteDetails>();
					// Each '^' part is one detail, with the icon in '|' field 1 and the text in
					// field 2; field 0 is not read. For "a|car|Unlimited mileage^b|fuel|Full to
					// full" two items are built. A part with fewer than three fields throws
					// ArrayIndexOutOfBoundsException.
					String[] parts = displayText.split("\\^");
					String[] displayPart;
					for (String p : parts) {
						displayPart = p.split("\\|");
						mQuoteDetailsItem = new ItemQuoteDetails();
						mQuoteDetailsItem.setIcon(displayPart[1]);
						mQuoteDetailsItem
								.setDetails(WebServiceHelper.translateSpecialXmlCharacters(displayPart[2]));
						mQuoteDetails.add(mQuoteDetailsItem);
					}
					// Initialize the details menu activity class
					Intent i = new Intent(getActivity(),
							QuoteDetailsMenuActivity.class);
					// Code to enable the passing of data to the activity
					// selected
					Bundle args = new Bundle();
					args.putSerializable("quoteDetails", mQuoteDetails);
					args.putSerializable("quoteParameters", mQuoteParameters);
					args.putSerializable("quoteResultsItem", mSelectedQuote);
					i.putExtras(args);
					startActivity(i);
				}
			}
			// Dismissed last, after the next activity has been started or the error has been
			// shown.
			Dialog.dismiss();
		}

		@Override
		protected void onProgressUpdate(Void... v) {

		}
	}

}
