/*
 * Supplies a PaymentDetailsFragment as this activity's fragment through createFragment.
 */
package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

public class PaymentDetailsActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new PaymentDetailsFragment();
	}
}
