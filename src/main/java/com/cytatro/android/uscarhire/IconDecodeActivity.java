/*
 * Hands SingleFragmentActivity a new IconDecodeFragment whenever createFragment is called.
 */
package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

public class IconDecodeActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new IconDecodeFragment();
    }
}
