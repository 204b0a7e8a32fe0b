/*
 * Hosts a single CreateAccountFragment through the createFragment hook of SingleFragmentActivity.
 */
package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

public class CreateAccountActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new CreateAccountFragment();
	}
}
