/*
 * Shows the booking confirmation screen by hosting a BookingConfirmationFragment as its single
 * fragment.
 */
package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

public class BookingConfirmationActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new BookingConfirmationFragment();
    }
}
