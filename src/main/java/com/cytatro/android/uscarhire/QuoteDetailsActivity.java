package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

/**
 * Hosts the quote details fragment
 */
public class QuoteDetailsActivity extends SingleFragmentActivity {

	/**
	 * Create the fragment
	 * @return fragment The fragment
	 */
	@Override
	protected Fragment createFragment() {
		// Returns a new fragment, which reads its data from this activity's intent.
		return new QuoteDetailsFragment();
	}

}
