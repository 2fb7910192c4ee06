/*
 * Shows a what's-new dialog, on the app theme, titled with the current version name. When its host
 * activity is WriteOMeter, OK starts the drawer activity and finishes the current one; elsewhere
 * OK just closes the dialog.
 */
package com.priravan.writeometer.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;

import com.priravan.writeometer.DrawerActivity;
import com.priravan.writeometer.R;
import com.priravan.writeometer.WriteOMeter;
import com.priravan.writeometer.typography.Utils;

public class WhatsNewDialogFragment extends DialogFragment {
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    String versionName = Utils.getVersionName(getActivity());

    // Wrapping the activity in the app theme styles the dialog the same whatever theme the host
    // activity uses.
    ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), R.style.Theme_Wom);
    String title = getString(R.string.mainWhatsNew, versionName);

    return new AlertDialog.Builder(cw)
        .setTitle(title)
        .setMessage(R.string.mainWhatsNew1)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int whichButton) {
            // Checked at click time, so the same dialog shown from the support screen only
            // dismisses.
            if (getActivity() instanceof WriteOMeter) {
              // Open the drawer activity and close this one
              Intent intent = new Intent(getActivity(), DrawerActivity.class);
              startActivity(intent);
              getActivity().finish();
            }
          }
        }).create();
  }
}
