package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

/**
 * Hosts OptionalExtrasFragment as this screen's only fragment.
 */
public class OptionalExtrasActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new OptionalExtrasFragment();
    }
}
