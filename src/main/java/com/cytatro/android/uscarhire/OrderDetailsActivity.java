/*
 * Supplies an OrderDetailsFragment as this activity's fragment through createFragment.
 */
package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

public class OrderDetailsActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new OrderDetailsFragment();
	}
}
