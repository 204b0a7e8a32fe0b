package com.cytatro.android.uscarhire;

import android.content.Context;
import android.content.Intent;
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

/**
 * Picker for a location. With recent searches it starts on those, otherwise on all location names,
 * and the typed text filters the list.
 */
public class LocationSearchFragment extends ListFragment {
	/**
	 * Static, and rebuilt from WebServiceHelper.mLocationList on every onCreate, so it always
	 * mirrors the last loaded list.
	 */
	static ArrayList<String> mLocations;
	ArrayList<String> mFilteredList;
	static CustomAdapter adapter;
	private ItemLocationDetails mLocationDetails;
	private CustomAdapter mAdapter;
	private int mPosition;
	private String mLocationType;
	private String mSearchText;
	private AutoCompleteTextView mLocationAutoCompleteTextView;
	private String mSelectedLocation;
	Boolean recentLocationsVisible = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLocationType = getActivity().getIntent().getStringExtra("type");

		// Has to run before the recentLocations size check below, which decides the first list
		// shown.
		WebServiceHelper.getRecentLocations(getActivity());

		mLocations = new ArrayList<String>();

		// Store the location names in the array list
		for (int i = 0; i <= WebServiceHelper.mLocationList.size() - 1; i++) {
			ItemLocationList location = WebServiceHelper.mLocationList.get(i);
			mLocations.add(location.getLocationName());
		}

		// If there have already been recent location searches set the list
		// initially to them
		if (WebServiceHelper.recentLocations.size() > 0) {
			recentLocationsVisible = true;
			mFilteredList = WebServiceHelper.recentLocations;
		}

		// otherwise use the full list
		else {
			recentLocationsVisible = false;
			mFilteredList = mLocations;
		}
		adapter = new CustomAdapter(getActivity(), mFilteredList);
		setListAdapter(adapter);
		// Retained, so onCreate does not run again on rotation and the current filter state
		// survives.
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
				mSearchText = s.toString();
				// Each keystroke builds a new filter. An empty box goes back to the recent list,
				// if there is one.
				adapter.getFilter().filter(s);
			}
		});

		return v;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		mPosition = position;
		// Reads mFilteredList because that is the same list the adapter draws, so position matches
		// the tapped row.
		mSelectedLocation = mFilteredList.get(position);
		chooseRecentLocationButtonClicked();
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
	
	/**
	 * CLEAR_TOP closes the activities above MainMenuActivity when it is already in the back stack.
	 */
	public void returnToHomeButtonClicked() {
		Intent intent = new Intent(getActivity(), MainMenuActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * Drops back to the full location list, so the recent-list header and clear button stop
	 * showing.
	 */
	public void clearRecentLocationsButtonClicked() {
		//delete the shared preference locations data
		WebServiceHelper.deleteRecentLocations(getActivity());
		//reset the filtered list with the original complete list
		mFilteredList = mLocations;
		//set the flag to indicate the elements in the recent locations section are not being displayed
		recentLocationsVisible = false;
		//reset the array adapter
		adapter = new CustomAdapter(getActivity(), mFilteredList);
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * The choice goes back with the "type" extra unchanged, is added to the recents and the
	 * recents are reloaded, all before finish() closes this screen.
	 */
	public void chooseRecentLocationButtonClicked(){
		GetQuoteFragment.getLocationInput(mLocationType, mSelectedLocation);
		WebServiceHelper.addNewLocationToRecentLocations(getActivity(), mSelectedLocation);
		//reload the recent locations
		WebServiceHelper.getRecentLocations(getActivity());
		getActivity().finish();
	}

	public class CustomAdapter extends BaseAdapter implements Filterable {
		Context mContext;

		public CustomAdapter(Context ctx, ArrayList<String> locations) {
			// The adapter has no list of its own. It reads the fragment's mFilteredList, which is
			// set here.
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
			// Ids are positions, so they change whenever the filtered list changes.
			return i;
		}

		@Override
		public View getView(int position, View v, ViewGroup p) {

			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.list_item_location_search, null);
			}

			// replace the value of the location name text view with the value
			// from the adapter data array
			// at the current position
			TextView locationName = (TextView) v
					.findViewById(R.id.location_name);
			locationName.setText(mFilteredList.get(position));

			LinearLayout recentLocationsTitle = (LinearLayout) v
					.findViewById(R.id.recent_locations_title);
			LinearLayout locationDetailsSection = (LinearLayout) v
					.findViewById(R.id.locations_detail_section);
			Button clearRecentLocations = (Button) v
					.findViewById(R.id.clear_recent_locations_button);

			// Title and clear button get their visibility on every bind, because a recycled row
			// keeps whatever the last bind set.
			if (recentLocationsVisible) {

				if (position == 0) {
					recentLocationsTitle.setVisibility(View.VISIBLE);
				}

				else {
					recentLocationsTitle.setVisibility(View.GONE);
				}

				// at the last recent location record hide the details section
				// and show the clear button
				if (position == mFilteredList.size() - 1) {
					locationDetailsSection.setVisibility(View.GONE);
					clearRecentLocations.setVisibility(View.VISIBLE);
				}
				
				else {
					locationDetailsSection.setVisibility(View.VISIBLE);
					clearRecentLocations.setVisibility(View.GONE);
				}

			}
			
			//otherwise just hide the sections that are not used
			else{
				recentLocationsTitle.setVisibility(View.GONE);
				locationDetailsSection.setVisibility(View.VISIBLE);
				clearRecentLocations.setVisibility(View.GONE);
			}

			clearRecentLocations.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					clearRecentLocationsButtonClicked();
				}});
			
			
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

					// if the search box is empty, display the recent locations
					if (constraint.length() == 0) {

						// only update the list if there are actually recent
						// searches
						if (WebServiceHelper.recentLocations.size() > 0) {
							// Assign the data to the FilterResults
							FilterResults results = new FilterResults();
							results.values = WebServiceHelper.recentLocations;
							results.count = WebServiceHelper.recentLocations.size();
							return results;
						}

					}

					// Reached for typed text, and for an empty box with no recents. contains("")
					// is true for every name, so that case shows the full list.
					ArrayList<String> Names = mLocations;
					ArrayList<String> FilterdNames = new ArrayList<String>();

					// Compare the characters entered to characters in the list
					// and
					// only display those that are found
					for (String s : Names) {
						// Case-insensitive substring match, e.g. "orl" matches "Orlando Airport".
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
				return null;
			}

			@Override
			public String convertResultToString(Object resultValue) {
				// Every item is a String, so toString returns the name itself.
				return resultValue.toString();
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Runs on the UI thread, so the list the adapter draws changes only here. No match
				// gives an empty list.
				if (results != null) {
					recentLocationsVisible = results.values == WebServiceHelper.recentLocations;
					mFilteredList = (ArrayList<String>) results.values;
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

}
