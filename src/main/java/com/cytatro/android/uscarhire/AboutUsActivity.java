/*
 * Hosts an AboutUsFragment as this activity's single fragment.
 */
package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

public class AboutUsActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new AboutUsFragment();
    }
}
