/*
 * Stand-in for Google Play services, which is not served for this build (the
 * app uses the old API with SupportMapFragment.getMap()). It draws no map;
 * it keeps what the app puts on the map. Only the members the app calls.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/** Declared in layouts with a fragment tag; shows a plain area where the map would be. */
public class SupportMapFragment extends Fragment {
	private final GoogleMap mMap = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(inflater.getContext());
		view.setBackgroundColor(Color.rgb(0xC8, 0xE6, 0xC9));
		return view;
	}

	public GoogleMap getMap() {
		return mMap;
	}
}
