/*
 * Stand-in for Google Play services, which is not served for this build (the
 * app uses the old API with SupportMapFragment.getMap()). It draws no map;
 * it keeps what the app puts on the map. Only the members the app calls.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
