/*
 * Supplies a new QuoteResultsFilterFragment whenever the base activity asks for its fragment.
 */
package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

public class QuoteResultsFilterActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new QuoteResultsFilterFragment();
	}

}
