/*
 * Hour and minute go in through the argument Bundle. The chosen time goes back with the fragment
 * tag to the target fragment, or else the activity, through each of the two listener interfaces it
 * implements.
 */
package com.valrotix.picker;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

/**
 * Time picker dialog. The chosen time goes to the target fragment if one is set, else to the
 * activity.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener
{
   public interface TimeSetListener
   {
      void onTimeSet(int hourOfDay, int minuteOfHour, String tag);
   }

   public interface OnTimeSelectedListener
   {
      void onTimeSelected(int hour, int minute, String tag);
   }

   public static TimePickerFragment newInstance(int hour, int minute)
   {
      final TimePickerFragment fragment = new TimePickerFragment();
      final Bundle args = new Bundle();
      args.putInt("hour", hour);
      args.putInt("minute", minute);
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState)
   {
      // Missing arguments read as 0, which opens the picker at midnight. The 12- or 24-hour
      // display follows the device setting.
      return new TimePickerDialog(getActivity(), this, getArguments().getInt("hour"),
            getArguments().getInt("minute"), DateFormat.is24HourFormat(getActivity()));
   }

   @Override
   public void onTimeSet(TimePicker view, int hourOfDay, int minute)
   {
      // A target fragment takes priority over the activity, so a fragment can open the picker and
      // get the answer itself.
      final Object listener = getTargetFragment() != null ? getTargetFragment() : getActivity();
      if (listener instanceof TimeSetListener) {
         ((TimeSetListener) listener).onTimeSet(hourOfDay, minute, getTag());
      }
      if (listener instanceof OnTimeSelectedListener) {
         ((OnTimeSelectedListener) listener).onTimeSelected(hourOfDay, minute, getTag());
      }
   }
}
