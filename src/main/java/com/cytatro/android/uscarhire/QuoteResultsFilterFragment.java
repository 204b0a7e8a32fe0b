/*
 * Lists filter choices, either car types or suppliers, passed in by the previous screen, and
 * applies the one tapped to the quote results. onCreate reads the filter type, the quote list and
 * the choice list from the intent extras and sets the title by type. The adapter draws each choice
 * as its description with an icon looked up by resource name. A tap hands the type, the choice's
 * code and the quote list to QuoteResultsFragment.getFilterDetails, then finishes the activity to
 * go back to the results screen.
 */
package com.cytatro.android.uscarhire;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;

public class QuoteResultsFilterFragment extends ListFragment {

	private String mQuoteResultsFilterType;
	/**
	 * Both lists are static, so they are shared across instances and replaced by each onCreate
	 * from the latest extras.
	 */
	public static ArrayList<ItemQuoteResultsFilter> mQuoteResultsFilter;
	public static ArrayList<ItemQuoteResults> mQuoteResults;
	private ItemQuoteResultsFilter mQuoteResultsFilterItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get extras passed from previous activity
		Bundle extras = getActivity().getIntent().getExtras();
		mQuoteResultsFilterType = (String) extras
				.getSerializable("quoteResultsFilterType");
		mQuoteResults = (ArrayList<ItemQuoteResults>) extras
				.getSerializable("quoteResults");

		// Any type other than CARTYPES is treated as the supplier list; both branches read the
		// same quoteResultsFilter extra and differ only in the title.
		if (mQuoteResultsFilterType.equals("CARTYPES")) {

			// Set title in action bar
			getActivity().setTitle(R.string.quote_results_filter_car_type_title);

			mQuoteResultsFilter = (ArrayList<ItemQuoteResultsFilter>) extras
					.getSerializable("quoteResultsFilter");

		} else {

			// Set title in action bar
			getActivity()
					.setTitle(R.string.quote_results_filter_supplier_title);

			mQuoteResultsFilter = (ArrayList<ItemQuoteResultsFilter>) extras
					.getSerializable("quoteResultsFilter");

		}

		QuoteResultsFilterAdapter adapter = new QuoteResultsFilterAdapter(
				mQuoteResultsFilter);
		setListAdapter(adapter);
		// Retaining the instance keeps the filter type and lists across rotations without reading
		// the extras again.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// The adapter wraps this same list, so a row's position indexes straight into it.
		ItemQuoteResultsFilter selectedFilter = mQuoteResultsFilter.get(position);

		// Get filtered list of quotes for selected filter
		QuoteResultsFragment.getFilterDetails(mQuoteResultsFilterType,
				selectedFilter.getCode().toString(), mQuoteResults);

		// Return to QuoteResultsFragment
		getActivity().finish();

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
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	private class QuoteResultsFilterAdapter extends
			ArrayAdapter<ItemQuoteResultsFilter> {

		public QuoteResultsFilterAdapter(
				ArrayList<ItemQuoteResultsFilter> mQuoteResultsFilter) {
			// Resource id 0 is passed because getView inflates its own row layout. The retained
			// adapter holds the application context, not the activity a rotation replaces.
			super(getActivity().getApplicationContext(), 0, mQuoteResultsFilter);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// if we weren't given a view, inflate one
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.list_item_quotes_filter, null);
			}

			ItemQuoteResultsFilter mQuoteResultsFilterItem = getItem(position);

			ImageView quoteResultsFilterImageView = (ImageView) convertView
					.findViewById(R.id.quote_results_filter_image);
			int drawableId = 0;

			// Car types look up a drawable named by the code in lower case, so code ABC gives abc;
			// suppliers use the description with spaces turned to underscores in lower case, so
			// Example Name gives example_name.
			if (mQuoteResultsFilterType.equals("CARTYPES")) {

				drawableId = convertView.getResources().getIdentifier(
						"@drawable/"
								+ mQuoteResultsFilterItem.getCode().toString()
										.toLowerCase(), "drawable",
						convertView.getContext().getPackageName());
			} else {
				drawableId = convertView.getResources().getIdentifier(
						"@drawable/"
								+ mQuoteResultsFilterItem.getDescription()
										.toString().replace(" ", "_")
										.toLowerCase(), "drawable",
						convertView.getContext().getPackageName());
			}

			// getIdentifier returns 0 when no drawable has that name, and passing 0 here leaves
			// the row with no image.
			quoteResultsFilterImageView.setImageResource(drawableId);

			// Get description of item
			TextView mQuoteResultsFilterTextView = (TextView) convertView
					.findViewById(R.id.quote_results_filter_description);
			mQuoteResultsFilterTextView.setText(mQuoteResultsFilterItem
					.getDescription().toString());

			return convertView;
		}

	}

}
