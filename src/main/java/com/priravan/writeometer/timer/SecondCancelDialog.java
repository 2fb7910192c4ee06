/*
 * Shows the final cancel confirmation. Its message and two button labels come from one randomly
 * chosen entry of a string array whose parts are separated by "~". The chosen triple is kept in
 * instance state, so a recreated dialog shows the same text. The negative button tells the host to
 * abort the timer and logs an analytics event; the positive button only closes the dialog.
 */
package com.priravan.writeometer.timer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.priravan.writeometer.R;
import com.priravan.writeometer.TrackedActivity;

import java.util.Random;

public class SecondCancelDialog extends DialogFragment {

    private String[] quotes;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Returns null if the key is missing; the check below then falls back to the defaults.
            quotes = savedInstanceState.getStringArray("botheryQuote");
        } else {
            final Random rnd = new Random();
            final String[] textArray = getResources().getStringArray
                    (R.array.botheryArray);
            // The regex also trims spaces around each "~", so "A ~ B ~ C" gives {"A", "B", "C"}.
            // An entry with any other number of parts is replaced below.
            quotes = textArray[rnd.nextInt(textArray.length)].split("\\s*~\\s*");
        }

        // Guarantees exactly three strings, since the builder below reads indexes 0 to 2 without
        // further checks.
        if (quotes == null || quotes.length != 3) {
            quotes = new String[]{
                    getString(R.string.timer_pagafantas1b),
                    getString(R.string.timer_pagafantas1_yes),
                    getString(R.string.timer_pagafantas1_no)
            };
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The positive button takes the stay label, quotes[2], and keeps the timer. The negative
        // takes the leave label, quotes[1], and aborts through the host, which must implement
        // AbortListener and be a TrackedActivity.
        builder.setTitle(getText(R.string.timer_pagafantas2_title))
                .setMessage(quotes[0])
                .setPositiveButton(quotes[2], null) // Always stay
                .setNegativeButton(quotes[1], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((AbortListener) getActivity()).onTimerAborted();
                        ((TrackedActivity) getActivity()).trackEvent(
                                new HitBuilders.EventBuilder("timer", "confirm cancel 2"));
                    }
                });
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the triple actually shown, including the fallback one.
        outState.putStringArray("botheryQuote", quotes);
    }

    public interface AbortListener {
        void onTimerAborted();
    }

}
