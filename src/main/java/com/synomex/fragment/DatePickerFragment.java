/*
 * Shows a framework date-picker dialog opened at today's date and forwards the chosen date to the
 * listener set with setOnDateSetListener. Before forwarding, it tags the picker with the view
 * given to setSrcView under R.id.src_view, so the listener can read that view back from the
 * picker's tag.
 */
package com.synomex.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.synomex.R;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public static final String CLASSTAG = DatePickerFragment.class.getSimpleName();

    private DatePickerDialog.OnDateSetListener dateSetListener;

    private View srcView;

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener dateSetListener) {
        this.dateSetListener = dateSetListener;
    }

    public void setSrcView(View srcView) {
        this.srcView = srcView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        // The month is zero-based as in Calendar, so January is 0; it is passed through to the
        // dialog and the listener unchanged.
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The tag is set even when no listener is registered, and it holds null if setSrcView was
        // never called.
        view.setTag(R.id.src_view, srcView);
        if (dateSetListener != null) {
            dateSetListener.onDateSet(view,year,month,day);
        }
    }
}
