/*
 * Stores an int preference that the user picks in a dialog holding a NumberPicker bounded by a
 * range given in XML. NumberPickerDialogFragment reads the range and current value from the
 * preference when its view is bound. When the dialog is confirmed, it hands a changed value to
 * callChangeListener and then to setValue. setValue persists the value and triggers a redraw, and
 * getSummary fills the current value into an optional format string.
 */
package com.valrotix.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import com.valrotix.R;

public class NumberPickerPreference extends
      DialogPreference
{

   /**
    * Current value, kept in step with storage by setValue and shown by both the picker and the
    * summary.
    */
   private int value;
   private int startRange;
   private int endRange;
   /**
    * Format string for the summary with one slot for the value, or null to use the plain summary
    * text.
    */
   private String summaryFormat;

   public NumberPickerPreference(Context context, AttributeSet attrs,
         int defStyle)
   {
      super(context, attrs, defStyle);
      TypedArray a =
            context.obtainStyledAttributes(attrs,
                  R.styleable.NumberPickerPreference);
      // Without these attributes the picker spans 0 to 200.
      startRange =
            a.getInteger(R.styleable.NumberPickerPreference_pickerStartRange, 0);
      endRange =
            a.getInteger(R.styleable.NumberPickerPreference_pickerEndRange, 200);
      // Reads the library's summary attribute first and falls back to android:summary; the result
      // is null when neither is set.
      summaryFormat = android.support.v4.content.res.TypedArrayUtils.getString(a, R.styleable.NumberPickerPreference_summary,
            R.styleable.NumberPickerPreference_android_summary);
      a.recycle();
      // The layout must contain a NumberPicker with id pref_number_picker, which onBindDialogView
      // looks up.
      setDialogLayoutResource(R.layout.pref_number_picker);
   }

   public NumberPickerPreference(Context context, AttributeSet attrs)
   {
      this(context, attrs, R.attr.dialogPreferenceStyle);
   }

   @Override
   protected Object onGetDefaultValue(TypedArray a, int index)
   {
      // An XML default that is missing becomes 0.
      return a.getInt(index, 0);
   }

   @Override
   protected void onSetInitialValue(boolean restoreValue, Object defaultValue)
   {
      // When restoring, the current field (0 on a fresh preference) is the fallback if nothing is
      // stored yet.
      setValue(restoreValue ? getPersistedInt(value) : (Integer) defaultValue);
   }

   public void setValue(int value)
   {
      this.value = value;
      persistInt(this.value);
      // Redraw the row so its summary shows the new value through getSummary().
      notifyChanged();
   }

   public int getValue()
   {
      return this.value;
   }

   public int getStartRange()
   {
      return startRange;
   }

   public int getEndRange()
   {
      return endRange;
   }

   @Override
   public CharSequence getSummary()
   {
      // With the format "%d min" and a value of 15, the summary reads "15 min".
      return summaryFormat == null ? super.getSummary() : String.format(summaryFormat,
            getValue());
   }

   @Override
   public void setSummary(CharSequence newSummary)
   {
      super.setSummary(newSummary);
      // A null summary clears the format, so getSummary() falls back to the superclass. Any other text
      // becomes the new format.
      if (newSummary == null && summaryFormat != null) {
         summaryFormat = null;
      } else if (newSummary != null &&
            !newSummary.equals(summaryFormat)) {
         summaryFormat = newSummary.toString();
      }
   }

   public static class NumberPickerDialogFragment extends
         PreferenceDialogFragmentCompat
   {
      private NumberPicker picker;

      /**
       * The base dialog class finds its preference through the "key" argument, so getPreference()
       * in the methods below relies on it.
       */
      public static NumberPickerDialogFragment newInstance(String key)
      {
         final NumberPickerDialogFragment fragment =
               new NumberPickerDialogFragment();
         final Bundle b = new Bundle(1);
         b.putString("key", key);
         fragment.setArguments(b);

         return fragment;
      }

      @Override
      protected void onBindDialogView(View view)
      {
         super.onBindDialogView(view);
         NumberPickerPreference pref =
               (NumberPickerPreference) getPreference();

         picker = view.findViewById(R.id.pref_number_picker);
         // The range is set before the value because NumberPicker keeps its value inside the
         // current range.
         picker.setMinValue(pref.getStartRange());
         picker.setMaxValue(pref.getEndRange());
         picker.setValue(pref.getValue());
      }

      @Override
      public void onDialogClosed(boolean positiveResult)
      {
         if (positiveResult) {
            NumberPickerPreference pref =
                  (NumberPickerPreference) getPreference();
            int oldValue = pref.getValue();
            int newValue = picker.getValue();
            // Only a confirmed, changed value is passed on. setValue runs only if the callChangeListener call
            // accepts it.
            if (newValue != oldValue) {
               if (pref.callChangeListener(Integer.valueOf(newValue))) {
                  pref.setValue(newValue);
               }
            }
         }
      }
   }
}
