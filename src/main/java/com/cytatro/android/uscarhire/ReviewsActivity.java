/*
 * Supplies a new ReviewsFragment for the single-fragment base activity to host.
 */
package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

public class ReviewsActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new ReviewsFragment();
    }

}
