/*
 * Shows a VoucherFragment as the one fragment of this screen's activity.
 */
package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

public class VoucherActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new VoucherFragment();
    }
}
