/*
 * Gives SingleFragmentActivity its fragment: each createFragment call returns a new
 * SavedQuotesFragment, with no arguments passed.
 */
package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

public class SavedQuotesActivity extends SingleFragmentActivity
{
	@Override
	protected Fragment createFragment()
	{
		return new SavedQuotesFragment();
	}
}
