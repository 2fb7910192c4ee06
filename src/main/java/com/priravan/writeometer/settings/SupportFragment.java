package com.priravan.writeometer.settings;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.b.a.i;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import com.priravan.writeometer.R;
import com.priravan.writeometer.TrackedActivity;
import com.priravan.writeometer.typography.Utils;

/**
 * Support screen. Each handled click is also sent as an analytics event.
 */
public class SupportFragment extends BaseSettingsFragment implements Preference.d {
  @Override
  public void a(Bundle bundle, String s) {
    f(R.xml.support);
  }

  @Override
  public void d(Bundle savedInstanceState) {
    super.d(savedInstanceState);

    PreferenceScreen preferenceScreen = c();
    for (int i = 0; i < preferenceScreen.a(); i++) {
      preferenceScreen.a(i).a(this);
    }

    final Resources resources = q();

    a("about").a(i.a(resources, R.drawable.ic_info_outline_black_24dp, p().getTheme()));
    a("share").a(i.a(resources, R.drawable.ic_share_black_24dp, p().getTheme()));
    a("feedback").a(i.a(resources, R.drawable.ic_announcement_black_24dp, p().getTheme()));

    Preference whatsNew = a("whats_new");
    whatsNew.a(i
        .a(resources, R.drawable.ic_new_releases_black_24dp, p().getTheme()));
    // The title includes the app's version name.
    whatsNew.c(a(R.string.mainWhatsNew, Utils.getVersionName(p())));
  }

  @Override
  public boolean a(Preference preference) {
    String screenHit;

    // The event label for "whats_new" is "what's new", which is not the key itself.
    switch (preference.C()) {
      case "about":
        showAbout();
        screenHit = "about";
        break;

      case "share":
        shareApp();
        screenHit = "share";
        break;

      case "feedback":
        sendFeedback();
        screenHit = "feedback";
        break;

      case "whats_new":
        showWhatsNew();
        screenHit = "what's new";
        break;

      // Unknown keys return false and send no event.
      default:
        return false;
    }

    // Track click event on Google Analytics
    ((TrackedActivity) p()).trackEvent(
        new com.google.android.gms.analytics.e.a_2("preferences", "click support").c(screenHit));

    return true;
  }

  private void showAbout() {
    new AboutDialogFragment().a(r(), null);
  }

  private void shareApp() {
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, a(R.string.mainShareSubject))
        .putExtra(Intent.EXTRA_TEXT, a(R.string.mainShareBody));

    Intent chooser = Intent.createChooser(shareIntent, a(R.string.mainShareChooser));
    // The share intent itself is checked. If no app accepts plain-text sends, the chooser is never
    // started.
    if (shareIntent.resolveActivity(p().getPackageManager()) != null) {
      a(chooser);
    }
  }

  private void sendFeedback() {
    Intent emailIntent = new Intent(Intent.ACTION_SEND);
    emailIntent.setType("text/email");
    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@support.example" });
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, b(R.string.support_feedback_subject));
    // Wrapped in a chooser, so the user picks the mail app each time.
    a(Intent.createChooser(emailIntent, b(R.string.support_feedback)));
  }

  private void showWhatsNew() {
    new WhatsNewDialogFragment().a(r(), null);
  }

  @Override
  protected String getAnalyticsScreenName() {
    return "Support";
  }
}
