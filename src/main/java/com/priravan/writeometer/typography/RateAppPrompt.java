/*
 * Decides when to ask the user to rate the app, using a private preference file that stores the
 * last run time, a count of recent runs and an opt-out flag. prompt updates these values at most
 * once per calendar day and copies them into static fields, which promptIfDue then reads through
 * shouldPrompt to decide whether to show the dialog. The dialog's buttons either open the store
 * listing and opt out, opt out directly, or clear the count so it starts again.
 */
package com.priravan.writeometer.typography;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.priravan.writeometer.R;

import org.joda.time.LocalDate;

public class RateAppPrompt {

    public static void prompt(Context c, RateListener listener) {
        final SharedPreferences prefs = c.getSharedPreferences("rta", Context.MODE_PRIVATE);

        optedOut = prefs.getBoolean("optOut", false);
        if (optedOut)
            return; // Opted out

        // A missing value gives the epoch, which is never today and is far more than five days
        // back, so a first run clears the count.
        final org.joda.time.DateTime lastDate = new org.joda.time.DateTime(prefs.getLong("lastDate", 0));
        if (lastDate.toLocalDate().equals(new LocalDate()))
            return; // Already opened today

        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("lastDate", new org.joda.time.DateTime().getMillis());
        // Runs less than five days apart build up the count; a longer gap clears it.
        if (org.joda.time.Days.daysBetween(lastDate, new org.joda.time.DateTime()).getDays() < 5) {
            editor.putInt("syncs", prefs.getInt("syncs", 0) + 1);
        } else {
            editor.remove("syncs");
        }
        editor.apply();

        // apply() updates the in-memory preferences at once, so this read sees the value just
        // written.
        syncCount = prefs.getInt("syncs", 0);

        promptIfDue(c, listener);
    }

    private static int syncCount;
    private static boolean optedOut;

    private static void promptIfDue(Context c, RateListener listener) {

        if (shouldPrompt()) {
            showDialog(c, listener);
        }
    }

    private static boolean shouldPrompt() {
        // Should show prompt if not opted out and used often enough
        if (optedOut)
            return false;

        // With daily runs, the first run leaves 0 and each later day adds one, so the seventh day
        // reaches 6 and shows the dialog.
        return (syncCount >= 6);
    }

    private static void showDialog(final Context c, final RateListener listener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle(R.string.rta_dialog_title);
        builder.setMessage(R.string.rta_dialog_message);
        builder.setPositiveButton(R.string.rta_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                openStore(c, listener);
            }
        });
        builder.setNeutralButton(R.string.rta_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // The neutral button, like cancelling the dialog below, removes the date and
                // count, so the next run starts a new streak.
                resetState(c);
            }
        });
        builder.setNegativeButton(R.string.rta_dialog_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                setOptOut(c, true);
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                resetState(c);
            }
        });

        builder.create().show();
    }

    private static void resetState(Context c) {
        final SharedPreferences.Editor editor = c.getSharedPreferences("rta", Context.MODE_PRIVATE).edit();
        editor.remove("lastDate");
        editor.remove("syncs");
        editor.apply();
    }

    private static void setOptOut(Context c, boolean optOut) {
        final SharedPreferences.Editor editor = c.getSharedPreferences("rta", Context.MODE_PRIVATE).edit();
        editor.putBoolean("optOut", optOut);
        editor.apply();
    }

    private static void openStore(Context c, RateListener listener) {
        if (listener != null)
            listener.onRate();

        final String appPackage = c.getPackageName();
        try {
            // The store app's scheme is tried first; if no activity handles it, the same listing
            // opens as a web page.
            final Uri uri = Uri.parse("market://details?id=" + appPackage);
            c.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException anfe) {
            final Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage);
            c.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
        // Opting out after opening the listing stops later prompts, whether or not a rating was
        // left.
        setOptOut(c, true);
    }

    public interface RateListener {
        void onRate();
    }
}
