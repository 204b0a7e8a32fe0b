/*
 * Hosts a ContactUsFragment through SingleFragmentActivity's createFragment hook.
 */
package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

public class ContactUsActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new ContactUsFragment();
    }

}
