/*
 * Supplies a new ReviewDetailsFragment through createFragment for the single-fragment base
 * activity to host.
 */
package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

public class ReviewDetailsActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new ReviewDetailsFragment();
    }
}
