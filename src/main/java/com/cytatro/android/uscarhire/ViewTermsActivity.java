/*
 * Shows a ViewTermsFragment as the one fragment of this screen's activity.
 */
package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

public class ViewTermsActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new ViewTermsFragment();
    }
}
