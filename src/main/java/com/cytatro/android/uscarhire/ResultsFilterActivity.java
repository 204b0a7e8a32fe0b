/*
 * Supplies the SingleFragmentActivity base with a new ResultsFilterFragment on each createFragment
 * call.
 */
package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

public class ResultsFilterActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new ResultsFilterFragment();
    }

}
