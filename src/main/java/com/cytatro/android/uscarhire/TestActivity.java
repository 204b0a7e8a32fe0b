/*
 * Hosts a single TestFragment through SingleFragmentActivity's createFragment hook.
 */
package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

public class TestActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new TestFragment();
    }
}
