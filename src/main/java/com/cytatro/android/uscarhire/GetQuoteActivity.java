/*
 * Hands SingleFragmentActivity a new GetQuoteFragment whenever createFragment is called.
 */
package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

public class GetQuoteActivity extends SingleFragmentActivity
{
	@Override
	protected Fragment createFragment()
	{
		return new GetQuoteFragment();
	}

}
