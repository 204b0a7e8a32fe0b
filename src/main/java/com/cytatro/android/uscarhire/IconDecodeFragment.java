/*
 * Displays a fixed layout with no data behind it: onCreateView only sets the title, shows the up
 * arrow and inflates the view. The options menu adds a return-to-home item, and the up arrow
 * behaves like Back.
 */
package com.cytatro.android.uscarhire;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Static legend of the feature icons shown on the quote results rows. Started from the "What do
 * the icons mean?" link of QuoteResultsFragment, with no extras.
 */
public class IconDecodeFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained so that rotation keeps the same fragment, though it holds no state of its own.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		getActivity().setTitle(R.string.icon_decode_title);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		return inflater.inflate(R.layout.fragment_icon_decode, parent, false);
	}

	/**
	 * CLEAR_TOP closes the activities above an existing main menu and brings it forward, instead
	 * of stacking a second copy.
	 */
	public void returnToHomeButtonClicked() {
		Intent i = new Intent(getActivity(), MainMenuActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.return_to_home, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning true marks the item as handled; any other id goes to the superclass.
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
