/*
 * Stand-in for Google Play services, which is not served for this build (the
 * app uses the old API with SupportMapFragment.getMap()). It draws no map;
 * it keeps what the app puts on the map. Only the members the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom, null);
	}

	/** The padding only matters for drawing, which the stand-in does not do. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(bounds.getCenter(), 0, bounds);
	}
}
