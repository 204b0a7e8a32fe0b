/*
 * Hosts a ChangeProfileFragment as its single fragment through SingleFragmentActivity.
 */
package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

public class ChangeProfileActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new ChangeProfileFragment();
    }
}
