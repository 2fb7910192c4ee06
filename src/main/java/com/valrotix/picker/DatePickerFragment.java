/*
 * Dates go in as Joda LocalDates through the argument Bundle and are converted to and from the
 * platform picker's zero-based months. The result goes to each of the two listener interfaces the
 * receiver implements, so it is called twice if it implements both. The fragment tag is passed
 * along, so one receiver can tell several pickers apart.
 */
package com.valrotix.picker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import org.joda.time.LocalDate;

/**
 * Date picker dialog limited to [min, max]. The chosen date goes to the target fragment if one is
 * set, else to the activity.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
{
   public interface DateSetListener
   {
      void onDateSet(LocalDate date, String tag);
   }

   public interface OnDateSelectedListener
   {
      void onDateSelected(LocalDate date, String tag);
   }

   public static DatePickerFragment newInstance(LocalDate date, LocalDate min, LocalDate max)
   {
      final DatePickerFragment fragment = new DatePickerFragment();
      final Bundle args = new Bundle();
      // date, min and max must all be non-null, because onCreateDialog calls methods on each of
      // them.
      args.putSerializable("date", date);
      args.putSerializable("min", min);
      args.putSerializable("max", max);
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState)
   {
      final LocalDate date = (LocalDate) getArguments().getSerializable("date");
      final LocalDate min = (LocalDate) getArguments().getSerializable("min");
      final LocalDate max = (LocalDate) getArguments().getSerializable("max");
      // The platform picker counts months from 0, so March (3) is passed as 2.
      final DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
            date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
      // The limits are the start of each day in the default time zone, in epoch millis.
      dialog.getDatePicker().setMinDate(min.toDateTimeAtStartOfDay().getMillis());
      dialog.getDatePicker().setMaxDate(max.toDateTimeAtStartOfDay().getMillis());
      return dialog;
   }

   @Override
   public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
   {
      // Adds back the month offset: picker month 2 becomes LocalDate month 3.
      final LocalDate date = new LocalDate(year, month + 1, dayOfMonth);
      // A target fragment takes priority; without one, the activity receives the date.
      final Object listener = getTargetFragment() != null ? getTargetFragment() : getActivity();
      if (listener instanceof DateSetListener) {
         ((DateSetListener) listener).onDateSet(date, getTag());
      }
      if (listener instanceof OnDateSelectedListener) {
         ((OnDateSelectedListener) listener).onDateSelected(date, getTag());
      }
   }
}
