package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

/**
 * Hosts MainMenuFragment, the app's start screen.
 */
public class MainMenuActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new MainMenuFragment();
    }
}
