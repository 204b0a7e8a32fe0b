package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

/**
 * Hosts the quote details menu fragment
 */
public class QuoteDetailsMenuActivity extends SingleFragmentActivity {

	/**
	 * Create the fragment
	 * @return fragment The fragment
	 */
	@Override
	protected Fragment createFragment() {
		// Returns a new fragment instance on every call.
		return new QuoteDetailsMenuFragment();
	}

}
