/*
 * Shows a time picker used to choose a duration in hours and minutes, capped at a maximum hour
 * count, and reports the total in minutes. newInstance splits the starting minutes into hour and
 * minute arguments, and onCreateDialog reads them back into a ClampedTimePickerDialog. onTimeSet
 * joins the chosen hour and minute into minutes for the hosting activity, which onAttach requires
 * to be a DurationListener.
 */
package com.priravan.writeometer.typography;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

public class DurationDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    private DurationListener listener;

    public static DurationDialogFragment newInstance(int minutes, int maxHours, String title) {
        // Splits the minutes for the picker: 135 gives hour 2 and minute 15.
        int hours = minutes / 60;
        minutes = minutes % 60;

        final DurationDialogFragment fragment = new DurationDialogFragment();
        final Bundle args = new Bundle();
        args.putInt("hour", hours);
        args.putInt("minute", minutes);
        args.putInt("maxHours", maxHours);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The object from getActivity() must implement DurationListener; otherwise it fails with a
            // clearer message.
            this.listener = (DurationListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() +
                    " must implement DurationListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener means no reference to it is kept after onDetach().
        this.listener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int hour = args.getInt("hour");
        int minute = args.getInt("minute");
        int maxHours = args.getInt("maxHours");
        Dialog d = new ClampedTimePickerDialog(getActivity(), this, hour, minute, maxHours);
        String title = args.getString("title");
        if (title != null) {
            d.setTitle(title);
        }
        return d;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Joins the picker values back into minutes, so 2:15 yields 135; the fragment's tag is
        // passed on so one listener can tell several dialogs apart.
        this.listener.onDurationSet(hourOfDay * 60 + minute, this.getTag());
    }

    public interface DurationListener {
        void onDurationSet(int minutes, String tag);
    }

    /**
     * Keeps the picker's value between 0:00 and maxHours:00.
     */
    public static class ClampedTimePickerDialog extends com.valrotix.a.ObservableTimePickerDialog {
        private final int maxHours;

        public ClampedTimePickerDialog(Context context, TimePickerDialog.OnTimeSetListener callBack,
                                       int hourOfDay, int minute, int maxHours) {
            super(context, callBack, hourOfDay, minute, true);
            this.maxHours = maxHours;
        }

        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            // Hour 23 is checked first and resets to 0:00, so a wrap from 0 back to 23 lands on
            // zero again; this happens even when maxHours is 23 or more.
            if (hourOfDay == 23) {
                view.setCurrentHour(0);
                view.setCurrentMinute(0);
            } else if (hourOfDay >= maxHours) {
                view.setCurrentHour(maxHours);
                view.setCurrentMinute(0);
            }
        }
    }
}
