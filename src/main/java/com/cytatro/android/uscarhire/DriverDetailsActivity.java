/*
 * Hosts a single DriverDetailsFragment through the createFragment hook of SingleFragmentActivity.
 */
package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

public class DriverDetailsActivity extends SingleFragmentActivity {


	@Override
	protected Fragment createFragment() {
		return new DriverDetailsFragment();
	}
}
