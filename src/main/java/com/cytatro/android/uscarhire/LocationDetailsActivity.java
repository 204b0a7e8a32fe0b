/*
 * Supplies a new LocationDetailsFragment through SingleFragmentActivity's createFragment override.
 */
package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

public class LocationDetailsActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new LocationDetailsFragment();
	}

}
