/*
 * Shows a 24-hour TimePickerDialog preset to the current time and relays the chosen time to an
 * optional listener, tagging the picker with the view that opened it.
 */
package com.synomex.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import com.synomex.R;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public static final String CLASSTAG = TimePickerFragment.class.getSimpleName();

    public TimePickerDialog.OnTimeSetListener timeSetListener;
    public View srcView;

    public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener listener){
        timeSetListener = listener;
    }

    public void setSrcView(View fromView){
        this.srcView = fromView;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        // HOUR_OF_DAY gives 0 to 23, matching the dialog's 24-hour mode set by the final true.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Tagging before the null check lets the listener read srcView from the picker under
        // R.id.src_view to tell which field asked.
        view.setTag(R.id.src_view,srcView);
        if(timeSetListener == null){
            return;
        }
        timeSetListener.onTimeSet(view, hourOfDay, minute);
    }
}
