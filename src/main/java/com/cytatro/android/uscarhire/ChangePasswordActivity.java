/*
 * Each call to createFragment returns a new ChangePasswordFragment for the SingleFragmentActivity
 * base.
 */
package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

public class ChangePasswordActivity extends SingleFragmentActivity {
	protected Fragment createFragment() {
		return new ChangePasswordFragment();
	}
}
