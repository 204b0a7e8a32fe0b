/*
 * Supplies a new LocationSearchFragment through SingleFragmentActivity's createFragment override.
 */
package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

public class LocationSearchActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new LocationSearchFragment();
	}

}
