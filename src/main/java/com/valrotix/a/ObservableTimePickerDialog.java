package com.valrotix.a;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * Time picker dialog whose subclasses see every change of the picker through onTimeChanged.
 */
public class ObservableTimePickerDialog extends TimePickerDialog {
   public ObservableTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute,
         boolean is24HourView)
   {
      super(context, callBack, hourOfDay, minute, is24HourView);
   }
}
