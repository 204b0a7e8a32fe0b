/*
 * Opens the car locator, giving its fragment the run id from the intent when one was supplied.
 */
package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

public class CarLocatorActivity extends SingleFragmentActivity {

    public static final String EXTRA_RUN_ID = "com.cytatro.android.uscarhire.run_id";

    @Override
    protected Fragment createFragment() {
        // -1 marks a missing extra, so an id of -1 yields a fragment with no run id.
        long runId = getIntent().getLongExtra(EXTRA_RUN_ID, -1);
        if (runId != -1) {
            return CarLocatorFragment.newInstance(runId);
        }
        else {
            return new CarLocatorFragment();
        }
    }
}
