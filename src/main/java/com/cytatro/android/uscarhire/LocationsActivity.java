/*
 * Shows a LocationsFragment as the only fragment of this activity.
 */
package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

public class LocationsActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new LocationsFragment();
	}

}
