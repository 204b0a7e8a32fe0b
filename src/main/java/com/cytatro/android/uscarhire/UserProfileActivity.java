/*
 * Hosts a single UserProfileFragment through SingleFragmentActivity's createFragment hook.
 */
package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

public class UserProfileActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new UserProfileFragment();
    }
}
