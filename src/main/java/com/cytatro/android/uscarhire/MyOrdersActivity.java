package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

/**
 * Hosts MyOrdersFragment, the list of the user's bookings.
 */
public class MyOrdersActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new MyOrdersFragment();
    }
}
