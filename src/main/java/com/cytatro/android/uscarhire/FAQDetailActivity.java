/*
 * Hands SingleFragmentActivity a new FAQDetailFragment whenever createFragment is called.
 */
package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

public class FAQDetailActivity extends SingleFragmentActivity
{
	@Override
	protected Fragment createFragment()
	{
		return new FAQDetailFragment();
	}

}
