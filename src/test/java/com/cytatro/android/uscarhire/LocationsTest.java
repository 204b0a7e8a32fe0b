/*
 * Covers the locations list, a location's details page and its supplier map, each reached from row
 * 5 of the main menu. The list is checked against the location_array resource. Filtering is driven
 * by typing into the search box and awaited with waitFor. Details are read from the name view and
 * from the HTML loaded into the web view. Other tests queue a fixed reply with replyWith, turn the
 * screen during a tap, and stop the service to get the no-network dialog.
 */
package com.cytatro.android.uscarhire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The locations list, a location's details and its map, from the main menu against the stand-in. */
public class LocationsTest extends AppTestBase {

	/**
	 * Row of the locations screen in the main menu list.
	 */
	private static final int LOCATIONS = 5;

	@Test
	public void locationsListTheLocationNamesAndFilterAsYouType() {
		LocationsActivity locations = openLocations();
		// Everything after the first '|' of each location_array entry is expected as the shown
		// name, in array order.
		assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.location_array)).stream()
				.map(s -> s.substring(s.indexOf('|') + 1)).collect(java.util.stream.Collectors.toList()), names(locations));

		// The upper-case term still finds the five names holding "International", so matching
		// ignores case.
		type(locations, "INTERNATIONAL");
		waitFor(() -> names(locations).size() == 5);
		assertEquals(Arrays.asList("Los Angeles International Airport (LAX)", "San Francisco International Airport (SFO)",
				"Orlando International Airport (MCO)", "Miami International Airport (MIA)", "Cancun International Airport (CUN)"),
				names(locations));
		// "Airport (M" keeps only MCO and MIA, so the filter matches anywhere in the name.
		type(locations, "Airport (M");
		waitFor(() -> names(locations).size() == 2);
		assertEquals(Arrays.asList("Orlando International Airport (MCO)", "Miami International Airport (MIA)"), names(locations));
	}

	@Test
	public void aLocationShowsItsSuppliersAddressesHoursAndPhones() {
		LocationDetailsActivity details = openDetails("york");
		assertEquals("New York JFK Airport (JFK)", ((TextView) details.findViewById(R.id.location_name)).getText().toString());
		// The description is HTML loaded as data. Each supplier's name, address, hours and phone
		// must appear somewhere in it.
		String html = shadowOf((WebView) details.findViewById(R.id.location_description)).getLastLoadDataWithBaseURL().data;
		for (String shown : new String[] {"The following suppliers are found for this location:",
				"Redwood Rent A Car", "147-02 181st Street, Jamaica, NY 11413", "Mon: 05:00 to 00:00", "Sun: 06:00 to 23:00",
				"+1 718 555 0121", "Harbor Auto Hire", "+1 718 555 0163", "Northstar Car Rental", "Open 24 hours"}) {
			assertTrue(shown, html.contains(shown));
		}
	}

	@Test
	public void theMapMarksEachSupplierCentresOnTheLocationAndChangesType() {
		// The filter must narrow the list to exactly one row, which openDetails then opens.
		LocationDetailsActivity details = openDetails("cancun");
		click(details, R.id.viewOnMap);
		LocationMapActivity map = next(details, LocationMapActivity.class);
		GoogleMap googleMap = map(map);
		List<Marker> markers = googleMap.getMarkers();
		assertEquals(2, markers.size());
		assertEquals("Costa Verde Autos", markers.get(0).getTitle());
		assertEquals(21.0573, markers.get(0).getPosition().latitude, 1e-4);
		assertEquals(-86.8616, markers.get(0).getPosition().longitude, 1e-4);
		assertEquals("Blue Reef Car Rental", markers.get(1).getTitle());
		assertEquals(21.0619, markers.get(1).getPosition().latitude, 1e-4);
		assertEquals(-86.8530, markers.get(1).getPosition().longitude, 1e-4);
		// The camera centres on the location's own point, not on either marker, at zoom 13.
		assertEquals(21.0365, googleMap.getCameraTarget().latitude, 1e-4);
		assertEquals(-86.8771, googleMap.getCameraTarget().longitude, 1e-4);
		assertEquals(13, googleMap.getCameraZoom(), 0);

		click(map, R.id.map_icon_settings);
		Dialog settings = ShadowDialog.getLatestDialog();
		settings.findViewById(R.id.location_map_satellite_map).performClick();
		// A single click on satellite both sets the map type and closes the settings dialog.
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, googleMap.getMapType());
		assertTrue(!settings.isShowing());
	}

	@Test
	public void aLocationWithNoSuppliersStillOpensItsDetails() throws Exception {
		LocationsActivity locations = openLocations();
		// The service knows no supplier there: the supplier fields come empty.
		replyWith("LOCATION|Toronto Pearson Airport (YYZ)|43.6777|-79.6248|<p>No suppliers.</p>|||");
		clickRow(locations, 0);
		LocationDetailsActivity details = next(locations, LocationDetailsActivity.class);
		assertEquals("Toronto Pearson Airport (YYZ)", ((TextView) details.findViewById(R.id.location_name)).getText().toString());
	}

	@Test
	public void aLocationTapSurvivesATurnOfTheScreen() {
		MainMenuActivity menu = start(MainMenuActivity.class);
		clickRow(menu, LOCATIONS);
		ActivityController<LocationsActivity> screen = nextScreen(menu, LocationsActivity.class);
		// Row 5 is tapped on the old instance, and the details screen is then found from the
		// recreated one.
		LocationsActivity turned = rotateDuringCall(screen, () -> clickRow(screen.get(), 5));
		assertEquals("New York JFK Airport (JFK)",
				((TextView) next(turned, LocationDetailsActivity.class).findViewById(R.id.location_name)).getText().toString());
	}

	@Test
	public void aLocationTapReportsNoNetworkWhenTheServiceIsDown() {
		LocationsActivity locations = openLocations();
		service.stop();
		clickRow(locations, 0);
		// Waits past the progress dialog shown during the fetch until the message dialog appears.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		assertEquals(app.getString(R.string.no_network), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		assertEquals(null, shadowOf(locations).getNextStartedActivity());
	}

	// ---------------------------------------------------------------------------------------------

	private LocationsActivity openLocations() {
		MainMenuActivity menu = start(MainMenuActivity.class);
		clickRow(menu, LOCATIONS);
		return next(menu, LocationsActivity.class);
	}

	private LocationDetailsActivity openDetails(String filter) {
		LocationsActivity locations = openLocations();
		// type sets the text without waiting, so callers wait for the filtered count themselves.
		type(locations, filter);
		waitFor(() -> names(locations).size() == 1);
		clickRow(locations, 0);
		return next(locations, LocationDetailsActivity.class);
	}

	private static void type(Activity activity, String text) {
		((EditText) activity.findViewById(R.id.textToSearch)).setText(text);
	}

	private static List<String> names(Activity locations) {
		ListView list = locations.findViewById(android.R.id.list);
		// populateItems lays out the list's children, so getChildAt sees the current filtered
		// rows.
		shadowOf(list).populateItems();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.location_name)).getText().toString());
		}
		return names;
	}

	private static GoogleMap map(Activity activity) {
		// The map fragment is nested in the fragment in fragmentContainer, so it is reached
		// through the child fragment manager.
		androidx.fragment.app.Fragment screen = ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager()
				.findFragmentById(R.id.fragmentContainer);
		return ((SupportMapFragment) screen.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
	}
}
