/*
 * Drives the car locator screen through Robolectric and checks its results on the map's markers
 * and camera, the directions text, the dialogs and the default shared preferences. Positions come
 * from the shadow location manager. The screen is started through its launcher entry. Before each
 * test, grantLocation grants both location permissions and enables the GPS and network providers.
 * The first test launches the screen a second time to check that the marked car, the chosen units
 * and the seen first-use information are kept between launches.
 */
package com.cytatro.android.uscarhire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;

/** The car locator, opened from its own launcher entry, with positions given through the location manager. */
public class CarLocatorTest extends AppTestBase {

	// The car is parked at A; B is about 723 m south-east of it.
	private static final double A_LAT = 33.9416, A_LNG = -118.4085, B_LAT = 33.9366, B_LNG = -118.4035;

	/**
	 * Shadow of the app's location manager, set in grantLocation before each test. The tests feed
	 * positions through it and read the listeners the screen has registered on it.
	 */
	private ShadowLocationManager locations;

	@Before
	public void grantLocation() {
		// Granted before any screen starts, so the locator's permission checks find both
		// permissions held.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// The tests set their cached and simulated positions on the GPS provider, and enable the
		// network provider as well.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	@Test
	public void markTheCarThenFindItByDistanceDirectionAndCentre() {
		// A cached GPS fix at the car's spot, set before launch so the screen has a position to
		// mark without waiting for an update.
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(A_LAT, A_LNG));
		CarLocatorActivity locator = launch();
		closeDialog(R.id.alert_dialog_button); // the first-use information
		View navigate = locator.findViewById(R.id.car_locator_navigate_to_car);
		// The navigate button stays hidden until a car position has been stored.
		assertEquals(View.GONE, navigate.getVisibility());

		click(locator, R.id.car_locator_mark_car_location);
		assertEquals(locator.getString(R.string.car_locator_drop_pin_confirm), dialogBody());
		closeDialog(R.id.alert_dialog_ok_button);
		assertCarMarker(map(locator));
		assertEquals(View.VISIBLE, navigate.getVisibility());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Coordinates are stored as strings under the fragment's public preference keys, in the
		// same decimal form as the fix.
		assertEquals("33.9416", prefs.getString(CarLocatorFragment.PREF_CAR_LATITUDE, null));
		assertEquals("-118.4085", prefs.getString(CarLocatorFragment.PREF_CAR_LONGITUDE, null));

		// Walk away from the car.
		locations.simulateLocation(fix(B_LAT, B_LNG));
		// simulateLocation posts the update to the registered listeners, and idling the main
		// looper delivers it before the directions text is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The distance is from the new position at B back to the car at A, so the bearing reads NW
		// even though B lies south-east of the car.
		assertEquals("723 metres NW", text(locator, R.id.directionsToCar));

		click(locator, R.id.map_icon_settings);
		assertEquals(locator.getString(R.string.car_locator_change_units_imperial),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.change_units)).getText().toString());
		closeDialog(R.id.change_units);
		// The same distance in feet: 723 m x 3.28084 is about 2372 ft. The choice is saved as the
		// string IMPERIAL.
		assertEquals("2372 feet NW", text(locator, R.id.directionsToCar));
		assertEquals("IMPERIAL", prefs.getString(CarLocatorFragment.PREF_MAP_UNITS, null));

		// The location button frames both points, so the camera target is their midpoint: (33.9416
		// + 33.9366) / 2 = 33.9391 and (-118.4085 + -118.4035) / 2 = -118.4060, each checked
		// within 1e-4.
		click(locator, R.id.map_icon_location);
		assertEquals((A_LAT + B_LAT) / 2, map(locator).getCameraTarget().latitude, 1e-4);
		assertEquals((A_LNG + B_LNG) / 2, map(locator).getCameraTarget().longitude, 1e-4);

		// Opened again: no information window; the stored car, units and the new position.
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(B_LAT, B_LNG));
		// Clears the record of dialogs so that the null check below sees only what the second
		// launch shows.
		ShadowDialog.reset();
		CarLocatorActivity again = launch();
		assertNull(ShadowDialog.getLatestDialog());
		assertCarMarker(map(again));
		assertEquals(View.VISIBLE, again.findViewById(R.id.car_locator_navigate_to_car).getVisibility());
		// The stored imperial units apply at once to the distance from the new cached fix at B.
		assertEquals("2372 feet NW", text(again, R.id.directionsToCar));
	}

	@Test
	public void navigateOpensMapsFromHereToTheCarAndSettingsChangeTheMapType() {
		// A car is stored before launch under the same preference keys the screen writes, so
		// navigate can be used without marking the car first.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(CarLocatorFragment.PREF_CAR_LATITUDE, "33.9416")
				.putString(CarLocatorFragment.PREF_CAR_LONGITUDE, "-118.4085").commit();
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(B_LAT, B_LNG));
		CarLocatorActivity locator = launch();
		closeDialog(R.id.alert_dialog_button);

		click(locator, R.id.car_locator_navigate_to_car);
		assertEquals(locator.getString(R.string.car_locator_navigate_to_location_confirm), dialogBody());
		closeDialog(R.id.alert_dialog_ok_button);
		// Confirming the dialog starts a view intent aimed at the maps app package. Its saddr is
		// the current fix and its daddr is the stored car.
		Intent maps = shadowOf(locator).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
		Uri uri = maps.getData();
		assertEquals("maps.google.com", uri.getHost());
		// saddr is expected in the plain string form of the two doubles joined by a comma.
		assertEquals(B_LAT + "," + B_LNG, uri.getQueryParameter("saddr"));
		assertEquals("33.9416,-118.4085", uri.getQueryParameter("daddr"));

		click(locator, R.id.map_icon_settings);
		// Picking hybrid in the settings dialog both closes the dialog and switches the map type.
		closeDialog(R.id.location_map_hybrid_map);
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map(locator).getMapType());
	}

	@Test
	public void withoutAPositionTheCarCannotBeMarkedUntilTheFirstFix() {
		// No cached location is set, so the screen opens with no position.
		CarLocatorActivity locator = launch();
		closeDialog(R.id.alert_dialog_button);
		click(locator, R.id.car_locator_mark_car_location);
		// The waiting message is a plain message dialog, so it is read through
		// android.R.id.message rather than the custom body view.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(locator.getString(R.string.car_locator_waiting_for_gps_location),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.dismiss();
		// Dismissing the waiting dialog leaves no marker on the map and nothing in preferences.
		assertTrue(map(locator).getMarkers().isEmpty());
		assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString(CarLocatorFragment.PREF_CAR_LATITUDE, null));

		// No fix was cached when the screen opened; the first one still arrives.
		locations.simulateLocation(fix(A_LAT, A_LNG));
		// Once the first fix has been delivered, marking works as it did in the first test.
		shadowOf(Looper.getMainLooper()).idle();
		click(locator, R.id.car_locator_mark_car_location);
		assertEquals(locator.getString(R.string.car_locator_drop_pin_confirm), dialogBody());
		closeDialog(R.id.alert_dialog_ok_button);
		assertCarMarker(map(locator));
	}

	@Test
	public void aRunIdOpensTheLocatorWhichListensForPositionsOnlyWhileShown() {
		ActivityController<CarLocatorActivity> screen = Robolectric.buildActivity(CarLocatorActivity.class,
				new Intent(app, CarLocatorActivity.class).putExtra(CarLocatorActivity.EXTRA_RUN_ID, 7L)).setup();
		assertTrue(screen.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof CarLocatorFragment);
		screen.recreate();
		// After recreation exactly one GPS listener is registered, so the destroyed instance left
		// none behind.
		assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		screen.pause().stop().destroy();
		// After pause, stop and destroy, no listener remains on any provider.
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
	}

	// ---------------------------------------------------------------------------------------------

	/** Starts the car locator through the launcher entry that names it. */
	private CarLocatorActivity launch() {
		// Queries the app's launcher activities, so the test fails when no launcher entry names
		// the locator.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(main, 0)) {
			if (entry.activityInfo.name.equals(CarLocatorActivity.class.getName())) {
				CarLocatorActivity locator = start(CarLocatorActivity.class,
						new Intent(main).setClassName(app, entry.activityInfo.name).setPackage(null));
				// Idled so that anything posted to the main looper during start has run before the
				// caller asserts.
				shadowOf(Looper.getMainLooper()).idle();
				return locator;
			}
		}
		throw new AssertionError("no launcher entry for the car locator");
	}

	/**
	 * Builds a GPS fix stamped with the current wall-clock and elapsed-realtime times and a 5 m
	 * accuracy.
	 */
	private static Location fix(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	/**
	 * Passes only for exactly one marker, titled for the car, within 1e-4 degrees of point A.
	 */
	private static void assertCarMarker(GoogleMap map) {
		List<Marker> markers = map.getMarkers();
		assertEquals(1, markers.size());
		assertEquals("Car location", markers.get(0).getTitle());
		assertEquals(A_LAT, markers.get(0).getPosition().latitude, 1e-4);
		assertEquals(A_LNG, markers.get(0).getPosition().longitude, 1e-4);
	}

	private static String dialogBody() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_body)).getText().toString();
	}

	/** Clicks a button of the dialog on show, which closes it. */
	private static void closeDialog(int button) {
		// Requires the latest dialog to be showing, clicks the given button, idles the looper and
		// then requires the dialog to be closed, so a button that does not dismiss the dialog
		// fails the test.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	/**
	 * The map sits in a SupportMapFragment nested in the fragment in fragmentContainer, so it is
	 * reached through the child fragment manager.
	 */
	private static GoogleMap map(FragmentActivity activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)
				.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
	}
}
