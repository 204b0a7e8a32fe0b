package com.cytatro.android.uscarhire;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows the saved car position and the user's position on a map, and gives a distance and compass
 * direction to the car. A coordinate of exactly 0 means "not set", so a car at latitude 0 or
 * longitude 0 counts as unmarked.
 */
public class CarLocatorFragment extends Fragment {
	private static final String ARG_RUN_ID = "RUN_ID";
	public static final String PREF_CAR_LATITUDE = "carLatitude";
	public static final String PREF_CAR_LONGITUDE = "carLongitude";
	public static final String PREF_MAP_UNITS = "mapUnits";
	public static final String PREF_SHOW_CAR_LOCATOR_INFO_WINDOW = "showCarLocatorInfoWindow";
	private LinearLayout mButtonBarLinearLayout;
	private GoogleMap mGoogleMap;
	private float mCarLatitude = 0;
	private float mCarLongitude = 0;
	private boolean mCarLocationMarked = false;
	private Boolean mNetworkEnabled = false;
	// Registered with the location manager while the view is shown.
	private LocationListener mLocationListener;
	private static boolean mIsValidGpsSignal = false;
	private String mUserLatitude = "0";
	private String mUserLongitude = "0";
	static Button mNavigateToCarButton, mChangeUnitsButton,
			markCarLocationButton;
	static TextView mDirectionsToCar, mDebugDisplay;
	static String mUnits;
	private static final float M_PI = (float) Math.PI;

	/**
	 * The run id is stored in the arguments under ARG_RUN_ID.
	 */
	public static Fragment newInstance(long runId) {
		Bundle args = new Bundle();
		args.putLong(ARG_RUN_ID, runId);

		CarLocatorFragment fragment = new CarLocatorFragment();
		fragment.setArguments(args);
		return fragment;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance survives configuration changes. The static views are reassigned on every
		// onCreateView, so they always point at the newest layout.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(
			final LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		getActivity().setTitle(R.string.car_locator_title);

		// Show the Up button in the action bar.
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		View v = inflater.inflate(R.layout.fragment_car_locator, parent,
				false);

		// Fetch link to the LinearLayout in this view.
		mButtonBarLinearLayout = (LinearLayout) v.findViewById(R.id.button_bar);

		mNavigateToCarButton = (Button) v
				.findViewById(R.id.car_locator_navigate_to_car);

		// If the 'showInfo' window preference is not set, then show an info
		// dialog now.
		if (null == PreferenceManager.getDefaultSharedPreferences(
				getActivity().getApplicationContext()).getString(
				PREF_SHOW_CAR_LOCATOR_INFO_WINDOW, null)) {
			showInfoWindow(inflater);
		}

		// Load the map units preference
		if (null == PreferenceManager.getDefaultSharedPreferences(
				getActivity().getApplicationContext()).getString(
				PREF_MAP_UNITS, null)) {
			mUnits = "METRIC";
		} else {
			// A stored value other than METRIC or IMPERIAL leaves mUnits unchanged. Because mUnits
			// is static, it keeps whatever an earlier instance set.
			if (PreferenceManager.getDefaultSharedPreferences(
					getActivity().getApplicationContext()).getString(
					PREF_MAP_UNITS, null).equals("METRIC")) {
				mUnits = "METRIC";
			}
			if (PreferenceManager.getDefaultSharedPreferences(
					getActivity().getApplicationContext()).getString(
					PREF_MAP_UNITS, null).equals("IMPERIAL")) {
				mUnits = "IMPERIAL";
			}
		}

		PreferenceManager
				.getDefaultSharedPreferences(getActivity().getApplicationContext())
				.edit().putString(PREF_SHOW_CAR_LOCATOR_INFO_WINDOW, "DONE")
				.commit();

		mGoogleMap = ((SupportMapFragment) getChildFragmentManager()
				.findFragmentById(R.id.map)).getMap();

		mDirectionsToCar = (TextView) v.findViewById(R.id.directionsToCar);

		markCarLocationButton = (Button) v
				.findViewById(R.id.car_locator_mark_car_location);

		// Any exception during map or location setup is reported in a dialog and the rest of the
		// view is still built. For example, a null map or missing location permission ends up
		// here.
		try {
			mGoogleMap.setMyLocationEnabled(true);

			// Turn off the MyLocation button since we'll have our own button
			// for that.
			mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);

			// Wait until the map is loaded before trying to zoom in (the App
			// would generate errors otherwise)
			mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
				@Override
				public void onMapLoaded() {
					recenterMap();
				}
			});

			// Get the stored car location (if any) and place a marker on the
			// map for it.
			if (null != PreferenceManager.getDefaultSharedPreferences(
					getActivity().getApplicationContext())
					.getString(PREF_CAR_LATITUDE, null)) {
				// Read back from the string written by Float.toString when the car is marked. A
				// malformed value throws and lands in the catch below.
				mCarLatitude = Float.parseFloat(PreferenceManager
						.getDefaultSharedPreferences(getActivity()
								.getApplicationContext())
						.getString(PREF_CAR_LATITUDE, null));
			}
			if (null != PreferenceManager.getDefaultSharedPreferences(
					getActivity().getApplicationContext())
					.getString(PREF_CAR_LONGITUDE, null)) {
				mCarLongitude = Float.parseFloat(PreferenceManager
						.getDefaultSharedPreferences(getActivity()
								.getApplicationContext())
						.getString(PREF_CAR_LONGITUDE, null));
			}

			Log.e("tempdebug", "Saved car location (just retrieved): "
					+ mCarLatitude + " / " + mCarLongitude);

			// Both coordinates must be non-zero for a marker to be drawn; a saved 0 in either one
			// counts as no car.
			if (!(mCarLatitude == 0) && !(mCarLongitude == 0)) {
				mGoogleMap.addMarker(new MarkerOptions()
						.position(new LatLng(mCarLatitude, mCarLongitude))
						.title("Car location")
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.locationmarker)));
				mCarLocationMarked = true;
				showNavigateToCarButton(mNavigateToCarButton);
			}

			// Get last known location from location services
			final LocationManager locationManager = (LocationManager) getActivity()
					.getSystemService(Context.LOCATION_SERVICE);

			// Try to get position from the GPS signal.
			Location loc = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			// Get 'Network location' settings.
			mNetworkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			Log.e("tempdebug", "loc: " + loc);
			Log.e("tempdebug", "mNetworkEnabled: " + mNetworkEnabled);

			// A last known GPS fix gives the user position at once; the listeners keep it
			// current, also when there is none yet.
			if (!(loc == null)) {
				// If we got position data, then store it locally in case it is
				// needed later.
				mUserLatitude = String.valueOf(loc.getLatitude());
				mUserLongitude = String.valueOf(loc.getLongitude());
			}

			// Set up a location listener for re-acquiring/changing
			// positions.
			mLocationListener = new LocationListener() {
				public void onLocationChanged(final Location loc) {
					mUserLatitude = String.valueOf(loc.getLatitude());
					mUserLongitude = String.valueOf(loc.getLongitude());
					Log.e("test", "User location changed.");
					recenterMap();
					updateDirectionsOnScreen();

				}

				public void onProviderDisabled(String provider) {
				}

				public void onProviderEnabled(String provider) {
				}

				public void onStatusChanged(String provider, int status,
						Bundle extras) {
				}
			};

			// request periodic GPS updates.
			locationManager
					.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, 10000, 500,
							mLocationListener);

			// request network updates too, where network location is on.
			if (mNetworkEnabled) {
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 10000, 500, mLocationListener);
			}

			updateDirectionsOnScreen();
		} catch (Exception e) {
			Log.e("test", "Error getting maps: " + e.getMessage());
			WebServiceHelper.showDialog(getActivity(), getActivity()
					.getLayoutInflater(), getString(R.string.location_map_error));
			e.printStackTrace();
		}

		mDebugDisplay = (TextView) v.findViewById(R.id.debugDisplay);
		// Hide this here since it is distracting and only specifically used for
		// debugging.
		// Set it to Visible if you want to see more debugging info on-screen.
		mDebugDisplay.setVisibility(View.GONE);

		// Define the 'show information window' button.
		ImageView informationButton = (ImageView) v
				.findViewById(R.id.map_icon_info);
		informationButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showInfoWindow(inflater);
			}
		});

		// Define the 'show maptype window' button.
		ImageView mapTypesButton = (ImageView) v
				.findViewById(R.id.map_icon_settings);
		mapTypesButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showSettingsWindow(inflater);
			}
		});

		// Define the 'center map on GPS' button.
		ImageView gpsCenterButton = (ImageView) v
				.findViewById(R.id.map_icon_location);
		gpsCenterButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (checkValidGpsLocationAvailable(true)) {
					recenterMap();
				}
			}
		});

		// Define the 'mark car location' button functionality.
		markCarLocationButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (checkValidGpsLocationAvailable(true)) {

					// Create a confirmation dialog and wait for user to
					// deciding to select 'Yes':
					View ev = inflater.inflate(R.layout.alert_yes_no, null);
					AlertDialog.Builder ad = new AlertDialog.Builder(
							getActivity());
					ad.setView(ev);
					final AlertDialog alertD = ad.create();
					TextView adText = (TextView) ev
							.findViewById(R.id.alert_dialog_body);
					adText.setText(getString(R.string.car_locator_drop_pin_confirm));
					Button yesButton = (Button) ev
							.findViewById(R.id.alert_dialog_ok_button);
					yesButton.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// clear() removes the old car marker, and any other overlay, before
							// the new one is added. This keeps only one car marker on the map.
							mGoogleMap.clear();

							// The car position is copied from the latest user position. It is
							// stored as float, so some precision is lost compared with the double
							// from Location.
							mCarLatitude = Float.parseFloat(mUserLatitude);
							mCarLongitude = Float.parseFloat(mUserLongitude);
							mGoogleMap.addMarker(new MarkerOptions()
									.position(
											new LatLng(mCarLatitude,
													mCarLongitude))
									.title("Car location")
									.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.locationmarker)));
							mCarLocationMarked = true;
							showNavigateToCarButton(mNavigateToCarButton);
							updateDirectionsOnScreen();
							// Saved so the next onCreateView can redraw the marker.
							PreferenceManager
									.getDefaultSharedPreferences(
											getActivity()
													.getApplicationContext())
									.edit()
									.putString(PREF_CAR_LATITUDE,
											Float.toString(mCarLatitude))
									.commit();
							PreferenceManager
									.getDefaultSharedPreferences(
											getActivity()
													.getApplicationContext())
									.edit()
									.putString(PREF_CAR_LONGITUDE,
											Float.toString(mCarLongitude))
									.commit();

							alertD.dismiss();
						}
					});
					Button cancelButton = (Button) ev
							.findViewById(R.id.alert_dialog_cancel_button);
					cancelButton.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							alertD.dismiss();
						}
					});
					alertD.show();

				}
			}
		});

		// Define the 'Navigate to car' button functionality - launches Google
		// Maps.
		mNavigateToCarButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (checkValidGpsLocationAvailable(true)) {
					// Create a confirmation dialog and wait for user to
					// deciding to select 'Yes':
					View ev = inflater.inflate(R.layout.alert_yes_no, null);
					AlertDialog.Builder ad = new AlertDialog.Builder(
							getActivity());
					ad.setView(ev);
					final AlertDialog alertD = ad.create();
					TextView adText = (TextView) ev
							.findViewById(R.id.alert_dialog_body);
					adText.setText(getString(R.string.car_locator_navigate_to_location_confirm));
					Button yesButton = (Button) ev
							.findViewById(R.id.alert_dialog_ok_button);
					yesButton.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// start intent for navigation
							Intent intent = new Intent(
									android.content.Intent.ACTION_VIEW, Uri
											.parse("https://maps.google.com/maps?"
													+ "saddr="
													+ mUserLatitude
													+ ","
													+ mUserLongitude
													+ "&daddr="
													+ mCarLatitude
													+ ","
													+ mCarLongitude));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.addCategory(Intent.CATEGORY_LAUNCHER);
							intent.setClassName("com.google.android.apps.maps",
									"com.google.android.maps.MapsActivity");
							startActivity(intent);
							alertD.dismiss();
						}
					});
					Button cancelButton = (Button) ev
							.findViewById(R.id.alert_dialog_cancel_button);
					cancelButton.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							alertD.dismiss();
						}
					});
					alertD.show();

				}
			}
		});

		// Hides the button until a car location exists. It becomes visible once a marker is loaded
		// or set.
		showNavigateToCarButton(mNavigateToCarButton);

		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// onCreateView registers a new listener for the next view.
		if (mLocationListener != null) {
			((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE))
					.removeUpdates(mLocationListener);
		}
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
		// Handle item selection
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

	/**
	 * Fits the camera around the user and the car, with 200 px padding. The camera moves only when
	 * a car location is set; without one, the user position alone never recenters the map.
	 */
	private void recenterMap() {
		// Function to center map on current position and car position.
		// Proceed if we have received a position (not 0,0).
		int locationData = 0;

		LatLngBounds.Builder locations = new LatLngBounds.Builder();

		// Check that we have received a valid location
		if (!(Float.parseFloat(mUserLatitude) == 0)
				&& !(Float.parseFloat(mUserLongitude) == 0)) {
			locations.include(new LatLng(Float.parseFloat(mUserLatitude),
					Float.parseFloat(mUserLongitude)));
			locationData = locationData + 1;
		}

		// Check that we know where the car is marked; the map is only
		// centered once a car location exists.
		if (!(mCarLatitude == 0) && !(mCarLongitude == 0)) {
			locations.include(new LatLng(mCarLatitude, mCarLongitude));
			locationData = locationData + 1;

			// If we have at least one piece of data, attempt to center the map
			if (locationData > 0) {
				// newLatLngBounds with padding needs the map laid out. That is why this runs from
				// onMapLoaded rather than directly in onCreateView.
				mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
						locations.build(), 200));
			}
		}
	}

	private void showInfoWindow(final LayoutInflater inflater) {
		// Create the pop-up dialog from its xml layout resource
		View layout = inflater.inflate(R.layout.car_locator_info_window, null);

		// The dialog box to hold the layout.
		AlertDialog.Builder menuDialog = new AlertDialog.Builder(getActivity());
		menuDialog.setView(layout);

		// Cancel/dismiss button
		final AlertDialog alertD = menuDialog.create();
		Button cancelBtn = (Button) layout
				.findViewById(R.id.alert_dialog_button);
		cancelBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				alertD.dismiss();
			}
		});

		alertD.show();
	}

	// Display a dialog box for selecting map type.
	private void showSettingsWindow(final LayoutInflater inflater) {
		// Create the pop-up dialog from its xml layout resource
		View layout = inflater.inflate(R.layout.car_locator_settings_window,
				null);

		// The dialog box to hold the layout.
		AlertDialog.Builder menuDialog = new AlertDialog.Builder(getActivity());
		menuDialog.setView(layout);

		// Menu buttons initialization and button functionality.
		final AlertDialog alertD = menuDialog.create();
		Button mapTypeButton = (Button) layout.findViewById(R.id.location_map_normal_map);
		mapTypeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The map is null when it failed to load; then the map types do nothing.
				if (mGoogleMap != null) {
					mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				}
				alertD.dismiss();
			}
		});
		mapTypeButton = (Button) layout.findViewById(R.id.location_map_satellite_map);
		mapTypeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mGoogleMap != null) {
					mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				}
				alertD.dismiss();
			}
		});
		mapTypeButton = (Button) layout.findViewById(R.id.location_map_terrain_map);
		mapTypeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mGoogleMap != null) {
					mGoogleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
				}
				alertD.dismiss();
			}
		});
		mapTypeButton = (Button) layout.findViewById(R.id.location_map_hybrid_map);
		mapTypeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mGoogleMap != null) {
					mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				}
				alertD.dismiss();
			}
		});

		// Button for toggling between METRIC and IMPERIAL as the units display
		// preference.
		mChangeUnitsButton = (Button) layout.findViewById(R.id.change_units);
		// The button shows the unit you would switch to, so null or METRIC offers IMPERIAL.
		if (null == mUnits || mUnits.equals("METRIC")) {
			mChangeUnitsButton
					.setText(R.string.car_locator_change_units_imperial);
		} else {
			mChangeUnitsButton
					.setText(R.string.car_locator_change_units_metric);
		}

		mChangeUnitsButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (null == mUnits || mUnits.equals("METRIC")) {
					// METRIC (or unset) prior to the button event, so we
					// toggle to IMPERIAL mode.
					mUnits = "IMPERIAL";
					updateDirectionsOnScreen();
				} else {
					// We're not in METRIC mode prior to the button event, so
					// we toggle to METRIC mode.
					mUnits = "METRIC";
					updateDirectionsOnScreen();
				}
				// Persisted so the next instance starts in the chosen units.
				PreferenceManager
						.getDefaultSharedPreferences(
								getActivity().getApplicationContext()).edit()
						.putString(PREF_MAP_UNITS, mUnits).commit();
				alertD.dismiss();
			}
		});

		// Cancel/dismiss button
		Button cancelBtn = (Button) layout.findViewById(R.id.close_window);
		cancelBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				alertD.dismiss();
			}
		});

		alertD.show();
	}

	// Only displays the 'Navigate to Car' button if we have a car to navigate
	// to.
	private void showNavigateToCarButton(Button navigateToCarButton) {
		if (!mCarLocationMarked) {
			navigateToCarButton.setVisibility(View.GONE);
		} else {
			navigateToCarButton.setVisibility(View.VISIBLE);
		}
	}

	// Great-circle distance using the spherical law of cosines.
	public static double getDistanceMeters(double lat1, double lng1,
			double lat2, double lng2) {
		double earthRadius = 6378100;
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double radLng1 = Math.toRadians(lng1);
		double radLng2 = Math.toRadians(lng2);
		// Rounding can take the cosine just above 1 for the same point; acos would give NaN.
		double angle = Math.acos(Math.min(1, Math.sin(radLat1) * Math.sin(radLat2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.cos(radLng1 - radLng2)));
		if (angle < 0) {
			angle = angle + Math.PI;
		}

		return angle * earthRadius;
	}

	/**
	 * Initial bearing from point 1 to point 2 in degrees, measured clockwise from north, in the
	 * range [0, 360). For example, a target due east on the equator gives x = 0 and y > 0, so
	 * atan2 gives 90, which maps to "E".
	 */
	public static double getBearing(double lat1, double long1, double lat2,
			double long2) {
		lat1 = degreesToRadians(lat1);
		long1 = degreesToRadians(long1);
		lat2 = degreesToRadians(lat2);
		long2 = degreesToRadians(long2);

		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
				* Math.cos(lat2) * Math.cos(long2 - long1);
		double y = Math.sin(long2 - long1) * Math.cos(lat2);

		double bearing = Math.atan2(y, x);

		bearing = radiansToDegrees(bearing);

		// atan2 returns a value in (-180, 180]; for example -90 becomes 270, which is west.
		while (bearing < 0) {
			bearing = bearing + 360;
		}
		return bearing;
	}

	// Function to ask for and compute necessary data to display directions to
	// car
	private void updateDirectionsOnScreen() {
		// Make sure we have a valid car location to try to find
		if ((!(mCarLatitude == 0)) && !(mCarLongitude == 0)) {

			// Get distance in metres
			double tmpDist = getDistanceMeters(Float.parseFloat(mUserLatitude),
					Float.parseFloat(mUserLongitude), mCarLatitude,
					mCarLongitude);
			double tmpBrng = getBearing(Float.parseFloat(mUserLatitude),
					Float.parseFloat(mUserLongitude), mCarLatitude,
					mCarLongitude);
			String cardinalText = toCardinalMark(tmpBrng);

			String directionsText = "";
			// Falls back to METRIC when no unit has been chosen yet.
			if (null == mUnits) {
				mUnits = "METRIC";
			}
			if (mUnits.equals("METRIC")) {
				if (tmpDist < 1000) {
					// A singular noun is used only when the value rounds to exactly 1; 0 gives "0
					// metres".
					if ((Math.round(tmpDist) == 1)) {
						directionsText = Math.round(tmpDist) + " metre "
								+ cardinalText;
					} else {
						directionsText = Math.round(tmpDist) + " metres "
								+ cardinalText;
					}
				} else {
					tmpDist = tmpDist / 1000;
					directionsText = Math.round(tmpDist) + " kilometres "
							+ cardinalText;
				}
			} else {
				// Converts metres to feet; 5280 ft is one mile. For example, 2000 m is 6561.68 ft,
				// which becomes 1.24 mi and is shown as "1 miles".
				tmpDist = tmpDist * 3.2808399;
				if (tmpDist < 5280) {
					if ((Math.round(tmpDist) == 1)) {
						directionsText = Math.round(tmpDist) + " foot "
								+ cardinalText;
					} else {
						directionsText = Math.round(tmpDist) + " feet "
								+ cardinalText;
					}
				} else {
					tmpDist = tmpDist / 5280;
					directionsText = Math.round(tmpDist) + " miles "
							+ cardinalText;
				}
			}
			// Directions are shown first and then hidden again below if the user position is still
			// zero.
			mDirectionsToCar.setVisibility(TextView.VISIBLE);
			mDirectionsToCar.setText(directionsText);
			if (mIsValidGpsSignal) {
				mDebugDisplay
						.setText("Current position: " + mUserLatitude + ", "
								+ mUserLongitude + "\nBearing to car: "
								+ String.format("%.2f", tmpBrng) + " degrees ("
								+ cardinalText + ")");
			}
			// Hide the directions while the user position is still 0,0.
			if (Float.parseFloat(mUserLatitude) == 0
					&& Float.parseFloat(mUserLongitude) == 0) {
				mDirectionsToCar.setVisibility(TextView.GONE);
			}
		} else {
			// Reveal the buttonBar if we don't have a car marker on the screen
			// yet. At this point,
			// the user should be all about putting down the marker.
			mButtonBarLinearLayout.setVisibility(View.VISIBLE);
		}
	}

	// Check for a valid GPS location
	protected boolean checkValidGpsLocationAvailable(boolean showErrorDialog) {
		if (Float.parseFloat(mUserLatitude) == 0
				&& Float.parseFloat(mUserLongitude) == 0) {
			if (showErrorDialog) {
				WebServiceHelper.showDialog(getActivity(), getActivity()
						.getLayoutInflater(), getString(R.string.car_locator_waiting_for_gps_location));
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Uses the float M_PI, so results carry float precision for π.
	 */
	private static double degreesToRadians(double degrees) {
		return degrees * M_PI / 180;
	}

	private static double radiansToDegrees(double radians) {
		return radians * 180 / M_PI;
	}

	// Function to translate a bearing into a text field, 8 possible bearings.
	private static String toCardinalMark(double dblBearing) {
		// Directions are 45 deg apart, each covers a 45 deg range
		String tstring = "";
		if (((dblBearing >= 0) & (dblBearing < 22.5))
				|| ((dblBearing >= 337.5) & (dblBearing < 360.1))) {
			tstring = "N";
		} else if ((dblBearing >= 22.5) & (dblBearing < 67.5)) {
			tstring = "NE";
		} else if ((dblBearing >= 67.5) & (dblBearing < 112.5)) {
			tstring = "E";
		} else if ((dblBearing >= 112.5) & (dblBearing < 157.5)) {
			tstring = "SE";
		} else if ((dblBearing >= 157.5) & (dblBearing < 202.5)) {
			tstring = "S";
		} else if ((dblBearing >= 202.5) & (dblBearing < 247.5)) {
			tstring = "SW";
		} else if ((dblBearing >= 247.5) & (dblBearing < 292.5)) {
			tstring = "W";
		} else if ((dblBearing >= 292.5) & (dblBearing < 337.5)) {
			tstring = "NW";
		}

		return tstring;
	}
}
