/*
 * Asks the user to confirm stopping the timer. The positive button chains to the next dialog and
 * logs an analytics event through the host activity. The negative button has no listener, so the
 * dialog simply closes.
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

/**
 * First of two cancel confirmations. Yes opens SecondCancelDialog as the second step. No just
 * dismisses. The host must be a TrackedActivity.
 */
public class ConfirmCancelDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getText(R.string.stop))
                .setMessage(getText(R.string.timer_pagafantas1b))
                .setPositiveButton(getText(R.string.timer_pagafantas1_yes), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tag is how the fragment manager finds this dialog later. The cast on
                        // the next line needs the host to be a TrackedActivity, or the click
                        // throws ClassCastException.
                        new SecondCancelDialog().show(getActivity().getSupportFragmentManager(), "pagafantasDialog2");
                        ((TrackedActivity)getActivity()).trackEvent(new HitBuilders.EventBuilder("timer", "confirm cancel 1"));
                    }
                })
                .setNegativeButton(getText(R.string.timer_pagafantas1_no), null);
        // The dialog is built from the current activity each time it is created, so after
        // recreation it uses the new host.
        return builder.create();
    }


}
