/*
 * Hands SingleFragmentActivity a new FAQCategoryDetailFragment whenever createFragment is called.
 */
package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

public class FAQCategoryDetailActivity extends SingleFragmentActivity
{
	@Override
	protected Fragment createFragment()
	{
		return new FAQCategoryDetailFragment();
	}

}
