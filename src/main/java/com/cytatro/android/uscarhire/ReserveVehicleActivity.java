/*
 * Supplies a new ReserveVehicleFragment whenever the base activity asks for its fragment.
 */
package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

public class ReserveVehicleActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new ReserveVehicleFragment();
	}

}
