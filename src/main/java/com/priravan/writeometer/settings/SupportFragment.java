/*
 * Support menu screen whose four entries open the about dialog, a share chooser, a feedback email
 * chooser and the what's-new dialog. Every top-level entry goes through one click handler, which
 * records a click event labelled by the entry before consuming the click. Icons are vector
 * drawables themed by the activity, and the what's-new title carries the current version name.
 */
package com.priravan.writeometer.settings;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import com.priravan.writeometer.R;
import com.priravan.writeometer.TrackedActivity;
import com.priravan.writeometer.typography.Utils;

public class SupportFragment extends BaseSettingsFragment implements Preference.OnPreferenceClickListener {
  @Override
  public void onCreatePreferences(Bundle bundle, String rootKey) {
    addPreferencesFromResource(R.xml.support);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    PreferenceScreen preferenceScreen = getPreferenceScreen();
    // Only direct children of the screen get the listener; entries nested inside a category would
    // not.
    for (int i = 0; i < preferenceScreen.getPreferenceCount(); i++) {
      preferenceScreen.getPreference(i).setOnPreferenceClickListener(this);
    }

    final Resources resources = getResources();

    // VectorDrawableCompat inflates the vector icons with the activity theme, so theme attributes
    // inside the drawables resolve.
    findPreference("about").setIcon(VectorDrawableCompat.create(resources, R.drawable.ic_info_outline_black_24dp, getActivity().getTheme()));
    findPreference("share").setIcon(VectorDrawableCompat.create(resources, R.drawable.ic_share_black_24dp, getActivity().getTheme()));
    findPreference("feedback").setIcon(VectorDrawableCompat.create(resources, R.drawable.ic_announcement_black_24dp, getActivity().getTheme()));

    Preference whatsNew = findPreference("whats_new");
    whatsNew.setIcon(VectorDrawableCompat
        .create(resources, R.drawable.ic_new_releases_black_24dp, getActivity().getTheme()));
    // The version name fills the format string, so the title matches the dialog that
    // WhatsNewDialogFragment builds.
    whatsNew.setTitle(getString(R.string.mainWhatsNew, Utils.getVersionName(getActivity())));
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    String eventLabel;

    switch (preference.getKey()) {
      case "about":
        showAbout();
        eventLabel = "about";
        break;

      case "share":
        shareApp();
        eventLabel = "share";
        break;

      case "feedback":
        sendFeedback();
        eventLabel = "feedback";
        break;

      case "whats_new":
        showWhatsNew();
        eventLabel = "what's new";
        break;

      default:
        // Unknown keys return false, so default handling runs and no event is sent.
        return false;
    }

    // Track click event on Google Analytics
    ((TrackedActivity) getActivity()).trackEvent(
        new com.google.android.gms.analytics.HitBuilders.EventBuilder("preferences", "click support").setLabel(eventLabel));

    return true;
  }

  private void showAbout() {
    new AboutDialogFragment().show(getFragmentManager(), null);
  }

  private void shareApp() {
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, getText(R.string.mainShareSubject))
        .putExtra(Intent.EXTRA_TEXT, getText(R.string.mainShareBody));

    Intent chooser = Intent.createChooser(shareIntent, getText(R.string.mainShareChooser));
    // The chooser starts only when some activity can handle the plain-text send; otherwise the
    // click does nothing, though the event is still tracked.
    if (shareIntent.resolveActivity(getActivity().getPackageManager()) != null) {
      startActivity(chooser);
    }
  }

  private void sendFeedback() {
    Intent emailIntent = new Intent(Intent.ACTION_SEND);
    emailIntent.setType("text/email");
    // The recipient array and the subject prefill the message in whichever app the user picks.
    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@support.example" });
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_feedback_subject));
    startActivity(Intent.createChooser(emailIntent, getString(R.string.support_feedback)));
  }

  private void showWhatsNew() {
    new WhatsNewDialogFragment().show(getFragmentManager(), null);
  }

  @Override
  protected String getAnalyticsScreenName() {
    return "Support";
  }
}
