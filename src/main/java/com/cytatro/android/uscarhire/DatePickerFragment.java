/*
 * Shows a dialog with a CalendarView, a header and a button, built from arguments set by
 * newInstance. Tapping a day stores that day at midnight in mDate. The button passes mDate and the
 * stored type to the target fragment's onActivityResult and closes the dialog. Without a target
 * fragment, the button only closes the dialog.
 */
package com.cytatro.android.uscarhire;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment {

    private static final int TIME_PICKER_INTERVAL = 15;
    private Date mDate;

    public static final String EXTRA_DATE =
            "com.cytatro.android.uscarhire.date";

    public static final String EXTRA_TYPE =
            "com.cytatro.android.uscarhire.type";

    private static final String EXTRA_HEADER =
            "com.cytatro.android.uscarhire.header";


    private int mHour;

    public static DatePickerFragment newInstance(String tag, String headerText, Date date) {

        Bundle args = new Bundle();
        args.putSerializable(EXTRA_DATE, date);
        // The type and header are kept in the arguments, which outlive a recreated process. The
        // type stored is either "PICKUP" or "DROPOFF", and sendResult returns it.
        if (tag.equals("PICKUP")) {
            args.putSerializable(EXTRA_TYPE, "PICKUP");
        } else {
            // Any tag other than "PICKUP" is stored as "DROPOFF".
            args.putSerializable(EXTRA_TYPE, "DROPOFF");
        }
        args.putString(EXTRA_HEADER, headerText);

        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void sendResult(int resultCode) {
        // Without a target fragment no result is sent, though the button still dismisses the
        // dialog.
        if (getTargetFragment() == null) return;
        Intent i = new Intent();
        i.putExtra(EXTRA_TYPE, getArguments().getSerializable(EXTRA_TYPE));
        i.putExtra(EXTRA_DATE, mDate);
        Log.e("debugtemp", "About to return: " + mDate);
        // The target's onActivityResult is called directly with the request code the target was
        // set with, so the target tells this result apart by that code and by EXTRA_TYPE.
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // mDate starts as the passed date, time of day included; if no day is tapped, that exact
        // value is what the button returns.
        mDate = (Date) getArguments().getSerializable(EXTRA_DATE);

        Log.e("debugtemp", "Value passed: " + mDate.toString());

        Calendar calTime = Calendar.getInstance();
        calTime.setTime(mDate);
        int mYear = calTime.get(Calendar.YEAR);
        int mMonth = calTime.get(Calendar.MONTH);
        int mDay = calTime.get(Calendar.DATE);
        mHour = calTime.get(Calendar.HOUR_OF_DAY);

        calTime.set(mYear, mMonth, mDay);

        View v = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_date, null);

        CalendarView calendarView = (CalendarView) v.findViewById(R.id.calendar);
        calendarView.setShowWeekNumber(false);
        calendarView.setDate(calTime.getTimeInMillis());
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {

            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {

                // The listener's month is zero-based like Calendar.MONTH, so it passes to getDate
                // unchanged. The time of day is dropped.
                mDate = getDate(year, month, dayOfMonth);
                Log.e("debugtemp", "Date: " + dayOfMonth + " / " + month + " / " + year + " / " + mDate);

            }
        });

        ((TextView) v.findViewById(R.id.alert_dialog_header)).setText(getArguments().getString(EXTRA_HEADER));
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);

        final AlertDialog alertDialog = builder.create();

        ((Button) v.findViewById(R.id.alert_dialog_button)).setOnClickListener(new Button.OnClickListener() {
            // The dialog's own button is used instead of a builder button, so the dismiss happens
            // here after the result is sent.
            public void onClick(View v) {
                sendResult(Activity.RESULT_OK);
                alertDialog.dismiss();
            }
        });
        return alertDialog;
    }

    /**
     * Starts from the current time in the default time zone, overwrites the date and sets every
     * time field to zero, so the result is local midnight of that day. A lenient Calendar rolls
     * out-of-range values over, so day 32 of a month becomes a day in the next month.
     */
    public static Date getDate(int year, int month, int day) {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }
}
