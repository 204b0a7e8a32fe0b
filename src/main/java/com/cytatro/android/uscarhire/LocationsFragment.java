/*
 * Lists the location names taken from WebServiceHelper.mLocationList, narrows them as the user
 * types, and opens the details of a tapped location. Typing passes the text to LocationFilter,
 * whose results replace mFilteredList, the one list that CustomAdapter draws from. A tap saves the
 * row in mPosition and starts AsyncCallWS, which shows a progress dialog and fetches that
 * location's details off the UI thread. It then either parses them and starts
 * LocationDetailsActivity or shows an error dialog. The fragment is retained across rotation, so
 * mTask outlives the activity, and its dialog is rebuilt in onCreateView and dismissed in
 * onDestroyView.
 */
package com.cytatro.android.uscarhire;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;

public class LocationsFragment extends ListFragment {
	/**
	 * Static, so every onCreate rebuilds it and all instances share it; the filter always searches
	 * this full list, never the current filtered one.
	 */
	static ArrayList<String> mLocations;
	/**
	 * The list CustomAdapter draws; the constructor and publishResults replace it whole rather
	 * than editing it.
	 */
	ArrayList<String> mFilteredList;
	/**
	 * Static; the text watcher and publishResults reach the adapter through this field.
	 */
	static CustomAdapter adapter;
	private ItemLocationDetails mLocationDetails;
	private CustomAdapter mAdapter;
	private int mPosition;
	private AutoCompleteTextView mLocationAutoCompleteTextView;
	// The call in flight, if any; its progress dialog is shown again on the activity a rotation makes.
	private AsyncCallWS mTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Code used to get value from resources when stored there
		getResources().getStringArray(R.array.location_array);

		// Names are copied in mLocationList order, so row positions follow that order until a
		// filter runs.
		mLocations = new ArrayList<String>();

		// Store the location names in the array list
		for (int i = 0; i <= WebServiceHelper.mLocationList.size() - 1; i++) {
			ItemLocationList location = WebServiceHelper.mLocationList.get(i);
			mLocations.add(location.getLocationName());
		}

		mFilteredList = mLocations;
		adapter = new CustomAdapter(getActivity(), mLocations);
		setListAdapter(adapter);
		// Retaining the instance keeps mTask and the lists alive when the activity is recreated,
		// which the dialog handling in onCreateView and onDestroyView relies on.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		getActivity().setTitle(R.string.locations_title);
		((AppCompatActivity) getActivity()).getSupportActionBar()
				.setDisplayHomeAsUpEnabled(true);
		View v = inflater.inflate(R.layout.fragment_location_search, parent,
				false);
		EditText et = (EditText) v.findViewById(R.id.textToSearch);

		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke filters on the whole text typed so far; an empty box is contained
				// in every name, so it brings back the full list.
				adapter.getFilter().filter(s);
			}
		});

		// A task still running from before a rotation gets a dialog on the new activity, and
		// onPreExecute is called again only to show it.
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
		mPosition = position;
		// The constructor stores the task in mTask before execute, so a rotation from this point
		// on rebuilds its dialog.
		AsyncCallWS task = new AsyncCallWS(getActivity());
		task.execute();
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
		case android.R.id.home:
			getActivity().onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	public void returnToHomeButtonClicked() {
		Intent intent = new Intent(getActivity(), MainMenuActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public class CustomAdapter extends BaseAdapter implements Filterable {
		Context mContext;

		public CustomAdapter(Context ctx, ArrayList<String> locations) {
			// Points the fragment's mFilteredList at the given list; the adapter keeps no list of
			// its own, so anything that reassigns mFilteredList changes what it shows.
			mFilteredList = locations;
			mContext = ctx;
		}

		@Override
		public int getCount() {
			return mFilteredList.size();
		}

		@Override
		public String getItem(int i) {
			return mFilteredList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View v, ViewGroup p) {

			// Inflates only when the list offers no recycled row; a recycled row still shows
			// correctly because every field below is set on each call.
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.list_item_location_search, null);
			}

			// replace the value of the location name text view with the value
			// from the adapter data array
			// at the current position
			TextView tt = (TextView) v.findViewById(R.id.location_name);
			tt.setText(mFilteredList.get(position));
			LinearLayout recentLocationsTitle = (LinearLayout) v.findViewById(R.id.recent_locations_title);
			// The row layout also carries a recent-locations header and a clear button, which this
			// screen always hides.
			recentLocationsTitle.setVisibility(View.GONE);
			Button clearRecentLocations = (Button) v.findViewById(R.id.clear_recent_locations_button);
			clearRecentLocations.setVisibility(View.GONE);
			return v;
		}

		@Override
		public Filter getFilter() {
			Filter filter = new LocationFilter();
			return filter;
		}

		private class LocationFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				if (constraint != null) {
					ArrayList<String> Names = mLocations;
					ArrayList<String> FilterdNames = new ArrayList<String>();

					// Compare the characters entered to characters in the list
					// and
					// only display those that are found
					for (String s : Names) {
						// Case-insensitive substring match: typing "ANG" keeps a name such as "Los
						// Angeles", since both sides are lowercased.
						if (s.toLowerCase().contains(
								constraint.toString().toLowerCase())) {
							FilterdNames.add(s);
						}
					}

					// Assign the data to the FilterResults
					FilterResults results = new FilterResults();
					results.values = FilterdNames;
					results.count = FilterdNames.size();

					return results;
				}
				// A null constraint yields null, and publishResults then leaves the current list
				// as it is.
				return null;
			}

			@Override
			public String convertResultToString(Object resultValue) {
				return resultValue.toString();
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// No match gives an empty list.
				if (results != null) {
					mFilteredList = (ArrayList<String>) results.values;
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	private class AsyncCallWS extends AsyncTask<String, Void, Void> {
		/**
		 * onCreateView replaces this after a rotation so that it belongs to the current activity.
		 */
		private ProgressDialog Dialog;
		String mSelectedLocation = new String();
		private String displayText = "";
		Context c;

		public AsyncCallWS(Context context) {
			c = context;
			Dialog = new ProgressDialog(c);
			mTask = this;
		}

		@Override
		protected Void doInBackground(String... params) {
			// Reads the row at the position saved at tap time, from mFilteredList as it stands
			// when the background work starts.
			mSelectedLocation = mFilteredList.get(mPosition);
			// Runs on the worker thread; the result is either a details string or one of the
			// markers checked in onPostExecute.
			displayText = WebServiceHelper.getLocationDetails(c
					.getApplicationContext(), mSelectedLocation);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Cleared first so that a later rotation does not show a dialog again for a finished
			// task.
			mTask = null;
			// This case dismisses the dialog and returns here; the other cases fall through to the
			// dismiss at the end.
			if (displayText.equals("Error occured")) {
				WebServiceHelper.showDialog(getActivity(), getActivity()
						.getLayoutInflater(), getString(R.string.xml_error));
				Dialog.dismiss();
				return;
			}
			if (displayText.equals("NO_NETWORK")) {
				WebServiceHelper.showDialog(getActivity(), getActivity()
						.getLayoutInflater(), getString(R.string.no_network));
			} else if (displayText.equals("NONE")) {
				WebServiceHelper.showDialog(getActivity(), getActivity()
						.getLayoutInflater(),
						getString(R.string.locations_search_fail));
			} else {
				mLocationDetails = new ItemLocationDetails();
				// The caret is escaped because split takes a regex; each piece is one record.
				String[] details = displayText.split("\\^");

				for (String detail : details) {
					// A record has eight fields, the last ones empty for a location with no
					// suppliers (kept by the -1 limit). Field 0 is never read.
					String[] singleDetail = detail.split("\\|", -1);
					// Every record writes into the same mLocationDetails, so with several records
					// the fields of the last one are what is sent.
					mLocationDetails.setLocationName(singleDetail[1]);
					// Commas in this field become line breaks, so "a,b" is stored as "a" and "b"
					// on two lines.
					mLocationDetails.setLatitude(singleDetail[2].replace(",", "\n"));
					mLocationDetails.setLongitude(singleDetail[3]);
					mLocationDetails.setLocationHtml(WebServiceHelper.translateSpecialXmlCharacters(singleDetail[4]));
					mLocationDetails.setSupplierName(singleDetail[5]);
					mLocationDetails.setSuppliersLatitude(singleDetail[6]);
					mLocationDetails.setSuppliersLongitude(singleDetail[7]);
				}

				Intent intent = new Intent(getActivity(),
						LocationDetailsActivity.class);
				Bundle b = new Bundle();
				// The details travel as a Serializable extra under the key "locationDetails".
				b.putSerializable("locationDetails", mLocationDetails);
				intent.putExtras(b);
				startActivity(intent);

			}

			// Close the progress dialog
			Dialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			// Set Progress Dialog Text
			Dialog.setMessage(getString(R.string.getting_details_message));
			// Not cancelable, so the dialog stays up until onPostExecute or onDestroyView
			// dismisses it.
			Dialog.setCancelable(false);
			// Show Progress Dialog
			Dialog.show();
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}
	}

}
