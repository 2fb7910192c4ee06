/*
 * Builds an alert dialog whose message is the about text filled with the app's version name, with
 * email addresses turned into link spans. Once the dialog starts, its message view gets a link
 * movement method so those spans respond to taps.
 */
package com.priravan.writeometer.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.priravan.writeometer.R;
import com.priravan.writeometer.typography.Utils;

public class AboutDialogFragment extends DialogFragment {
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    String aboutText = getString(R.string.mainAbout, Utils.getVersionName(getActivity()));
    SpannableString link = new SpannableString(aboutText);
    Linkify.addLinks(link, Linkify.EMAIL_ADDRESSES);

    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.mainAboutTitle)
        .setMessage(link)
        .setPositiveButton(android.R.string.ok, null)
        .create();
  }

  @Override
  public void onStart() {
    super.onStart();

    // Make the textview's links clickable
    TextView msg = getDialog().findViewById(android.R.id.message);
    // This runs after super.onStart(), which shows the dialog, so the message view exists by now;
    // without the movement method the link spans would render but ignore taps.
    msg.setMovementMethod(LinkMovementMethod.getInstance());
  }
}
