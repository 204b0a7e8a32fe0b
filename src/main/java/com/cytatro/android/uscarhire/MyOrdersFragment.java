/*
 * Reads the bookings once in onCreate from the intent's "bookings" extra and wraps them in an
 * ArrayAdapter. The adapter's getView fills each row with the order number, car type, pickup
 * location and the pickup-to-drop-off dates. Tapping a row starts OrderDetailsActivity for that
 * booking. Because the fragment is retained, it keeps its adapter across rotation and onCreateView
 * only inflates the layout again.
 */
package com.cytatro.android.uscarhire;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lists the user's bookings passed as the "bookings" extra. Tapping one opens its order details.
 */
public class MyOrdersFragment extends ListFragment {

	private ArrayList<ItemMyOrders> mBookings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Put by the main menu; an empty list shows the "no bookings" text
		mBookings = (ArrayList<ItemMyOrders>) getActivity().getIntent().getExtras().getSerializable("bookings");

		// Set in onCreate, before any view exists; ListFragment holds the adapter and attaches it
		// to the list once the view is created.
		MyOrdersAdapter adapter = new MyOrdersAdapter(mBookings);
		setListAdapter(adapter);

		// Retain this fragment across configuration changes
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		getActivity().setTitle(R.string.my_orders_title);

		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// A ListFragment with its own layout needs a ListView with the id android.R.id.list in
		// that layout, or the list cannot be found.
		return inflater.inflate(R.layout.fragment_my_orders, parent, false);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		ItemMyOrders booking = ((MyOrdersAdapter) getListAdapter()).getItem(position);

		// The order number goes as the intent data, the booking itself as the "booking" extra
		Intent i = new Intent(getActivity(), OrderDetailsActivity.class);
		i.setData(Uri.parse(booking.getId()));
		i.putExtra("booking", booking);
		startActivity(i);
	}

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
	 * Turns a "dd/MM/yyyy" date into "dd MMM yyyy"; text that does not parse is shown as it is.
	 */
	private String formatDate(String baseDate) {
		SimpleDateFormat sourceFormat = new SimpleDateFormat("dd/MM/yyyy");
		// MMM gives the month's short name in the device's default locale.
		SimpleDateFormat targetFormat = new SimpleDateFormat("dd MMM yyyy");
		try {
			// parse reads the date from the start of the text and ignores any characters after it.
			Date date = sourceFormat.parse(baseDate);
			return targetFormat.format(date);
		} catch (Exception e) {
			// Catching Exception also takes in a null baseDate, which comes back unchanged.
			return baseDate;
		}
	}

	private class MyOrdersAdapter extends ArrayAdapter<ItemMyOrders> {

		public MyOrdersAdapter(ArrayList<ItemMyOrders> bookings) {
			// Resource id 0 is passed because getView inflates its own row layout, so the adapter
			// never builds views from a resource.
			super(getActivity(), 0, bookings);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row still holds the previous booking's texts, so every TextView below is
			// set again each time.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_my_orders, null);
			}

			ItemMyOrders b = getItem(position);

			TextView orderNumber = (TextView) convertView.findViewById(R.id.my_orders_order_number);
			orderNumber.setText(String.format(getString(R.string.my_orders_order_number), b.getId()));

			TextView carType = (TextView) convertView.findViewById(R.id.my_orders_car_type);
			carType.setText(b.getCarType());

			TextView pickupLocation = (TextView) convertView.findViewById(R.id.my_orders_pickup_location);
			pickupLocation.setText(b.getPickupLocationDescription());

			TextView dates = (TextView) convertView.findViewById(R.id.my_orders_dates);
			// Each end goes through formatDate on its own, so a date that does not parse shows as
			// it is while the other is still reformatted.
			dates.setText(formatDate(b.getPickupDateBase()) + " " + getString(R.string.my_orders_to) + " " + formatDate(b.getDropoffDateBase()));

			return convertView;
		}

	}

}
