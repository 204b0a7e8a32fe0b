/*
 * Shows a LogonFragment as the only fragment of this activity.
 */
package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

public class LogonActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new LogonFragment();
	}

}
