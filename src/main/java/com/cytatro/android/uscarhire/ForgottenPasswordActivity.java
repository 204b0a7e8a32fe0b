/*
 * Hands SingleFragmentActivity a new ForgottenPasswordFragment whenever createFragment is called.
 */
package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

public class ForgottenPasswordActivity extends SingleFragmentActivity
{
	@Override
	protected Fragment createFragment()
	{
		return new ForgottenPasswordFragment();
	}

}
