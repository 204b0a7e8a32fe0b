/*
 * Supplies a new QuoteResultsFragment whenever the base activity asks for its fragment.
 */
package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

public class QuoteResultsActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new QuoteResultsFragment();
	}

}
