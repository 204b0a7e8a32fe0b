/*
 * Stand-in for Google Play services, which is not served for this build (the
 * app uses the old API with SupportMapFragment.getMap()). It draws no map;
 * it keeps what the app puts on the map. Only the members the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Where the camera is to look: a point and a zoom, or a box. */
public final class CameraUpdate {
	final LatLng target;
	final float zoom;
	final LatLngBounds bounds;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
	}
}
