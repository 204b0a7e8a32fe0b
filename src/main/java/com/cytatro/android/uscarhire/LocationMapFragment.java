package com.cytatro.android.uscarhire;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * This fragment is used on the location map page
 */
public class LocationMapFragment extends Fragment {

	private GoogleMap mGoogleMap;
	private double mCurrentLatitude=0;
	private double mCurremtLongitude=0;
	private float mDepotLatitude=0;
	private float mDepotLongitude=0;
	private ItemLocationDetails mLocationDetails;

	/**
	 * Static, so one value is shared by every instance of this fragment.
	 */
	private static boolean mIsValidGpsSignal = false;

	private static final String ARG_RUN_ID = "RUN_ID";

	/**
	 * The run id goes into the arguments Bundle, which the framework restores when it recreates
	 * the fragment.
	 */
	public static LocationMapFragment newInstance(long runId){
		Bundle args = new Bundle();
		args.putLong(ARG_RUN_ID, runId);

		LocationMapFragment fragment = new LocationMapFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	//Get the views and call any UI methods here
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup parent,Bundle savedInstanceState) {
		getActivity().setTitle(R.string.location_map_title);
		((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		View v = inflater.inflate(R.layout.fragment_location_map, parent,false);

		//Get the Details of the location selected by the user
		mLocationDetails = (ItemLocationDetails) getActivity().getIntent().getExtras().getSerializable("locationDetails");


		try {
			//Load the map
			FragmentManager fm = getChildFragmentManager();
			SupportMapFragment fragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
			mGoogleMap = fragment.getMap();
		} catch (NullPointerException e) {
			// Map fragment missing; the map setup below then fails and reports the error
		}

		// One catch covers all map setup. A null map, a parse failure or a list mismatch shows
		// location_map_error and stops adding markers. Markers already added stay.
		try {
			// Requires location permission. Without it, this throws SecurityException and the
			// catch below shows the error dialog.
			mGoogleMap.setMyLocationEnabled(true);
			mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);

			Log.e("devtemp",mLocationDetails.getSuppliersLatitude());
			Log.e("devtemp",mLocationDetails.getSuppliersLongitude());

			ArrayList<String> lat = new ArrayList<String>();
			ArrayList<String> lng = new ArrayList<String>();
			ArrayList<String> supplierName = new ArrayList<String>();

			// Latitudes, longitudes and names arrive as parallel "_"-separated lists, with index i
			// in each being the same supplier. For example, "28.4_28.5" gives two entries. split
			// drops trailing empty strings.
			String[] supplierLat = mLocationDetails.getSuppliersLatitude().split("\\_");
			String[] supplierLng = mLocationDetails.getSuppliersLongitude().split("\\_");
			String[] supplierNames = mLocationDetails.getSupplierName().split("\\_");

			for (String s : supplierLat) {
				lat.add(s);
			}

			for (String s : supplierLng) {
				lng.add(s);
			}

			for (String s : supplierNames) {
				supplierName.add(s);
			}

			// The depot position is captured in depotLatLng before the loop, because the loop reuses
			// mDepotLatitude and mDepotLongitude for each supplier.
			mDepotLatitude = Float.parseFloat(mLocationDetails.getLatitude());
			mDepotLongitude = Float.parseFloat(mLocationDetails.getLongitude());

			LatLng depotLatLng = new LatLng(mDepotLatitude, mDepotLongitude);

			// Runs once per name. lat and lng need at least as many entries, or get(i) throws and
			// the catch ends the loop.
			for(int i =0; i <= supplierName.size()-1; i++){
				Log.e("devtemp",supplierName.get(i)+" latitude: "+lat.get(i));
				Log.e("devtemp",supplierName.get(i)+" latitude: "+lng.get(i));

				mDepotLatitude = Float.parseFloat(lat.get(i));
				mDepotLongitude = Float.parseFloat(lng.get(i));

				LatLng latLng = new LatLng(mDepotLatitude, mDepotLongitude);
				// Only one info window is open at a time, so the last supplier's window is the one
				// left showing.
				mGoogleMap.addMarker(new MarkerOptions().position(latLng).title(supplierName.get(i)).icon(BitmapDescriptorFactory.fromResource(R.drawable.locationmarker))).showInfoWindow();
			}

			// Get LocationManager object from System Service LOCATION_SERVICE
			LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

			// Create a criteria object to retrieve provider
			Criteria criteria = new Criteria();

			// Get the name of the best provider
			String provider = locationManager.getBestProvider(criteria, true);

			// Zoom 13 centred on the depot. This is reached only if every marker was added without
			// error.
			mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(depotLatLng, 13)); 

		} catch (Exception e) {
			WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.location_map_error));
			e.printStackTrace();
		}


		// The icon opens the map-type chooser.
		final ImageView imageButton = (ImageView) v.findViewById(R.id.map_icon_settings);
		imageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				//Show the map settings window, whose buttons set the map type: there is none to set
				//when the map failed to load.
				if (mGoogleMap != null) {
					showSettingsWindow(inflater);
				}

			}
		});

		return v;
	}

	//If the user clicks on return to home on actionbar then this is the method that will get called
	public void returnToHomeButtonClicked(){
		Intent i = new Intent(getActivity(),MainMenuActivity.class);
		//When we call this previous activities will be closed and even if user presses back then the previous activity will not be loaded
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
		switch(item.getItemId()){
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

	//Show the map settings window
	private void showSettingsWindow(final LayoutInflater inflater){

		// Inflated with a null parent because the dialog takes the view as its content.
		View mapSettingsWindow = inflater.inflate(R.layout.location_map_settings_window, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

		alertDialogBuilder.setView(mapSettingsWindow);

		// A new dialog is built on every tap. Each button changes the map type and then dismisses
		// it.
		final AlertDialog alertDialog = alertDialogBuilder.create();

		final Button normal = (Button) mapSettingsWindow.findViewById(R.id.location_map_normal_map);
		normal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				alertDialog.dismiss();
			}
		});

		final Button satellite = (Button) mapSettingsWindow.findViewById(R.id.location_map_satellite_map);
		satellite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				alertDialog.dismiss();
			}
		});

		final Button terrain = (Button) mapSettingsWindow.findViewById(R.id.location_map_terrain_map);
		terrain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mGoogleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
				alertDialog.dismiss();
			}
		});

		final Button hybrid = (Button) mapSettingsWindow.findViewById(R.id.location_map_hybrid_map);
		hybrid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				alertDialog.dismiss();
			}
		});

		final Button close = (Button) mapSettingsWindow.findViewById(R.id.close_window);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
	}

}
