/*
 * Robolectric tests for the support screen reached from the drawer. Each test first calls
 * openSupport, which builds a DrawerActivity with one stored novel, picks the support menu item
 * and drains the intents that startup queued. It then clicks a preference on the SupportFragment
 * that screen returns. Dialogs are read back through dialogOf, which finds the dialog fragment by
 * class. Started activities are read from the shadow activity's queue. The main looper is idled
 * after each click that shows a dialog, because the dialog fragment is only added once pending
 * work runs.
 */
package com.priravan.writeometer.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.priravan.writeometer.AppTestCase;
import com.priravan.writeometer.DrawerActivity;
import com.priravan.writeometer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class SupportFragmentTest extends AppTestCase {
  @Test
  public void aboutShowsVersionWithClickableEmail() {
    DrawerActivity activity = openSupport();
    screen(activity).findPreference("about").performClick();
    // Without this idle the dialog fragment is not yet in the fragment manager, and dialogOf would
    // throw its AssertionError.
    ShadowLooper.idleMainLooper();

    AlertDialog dialog = (AlertDialog) dialogOf(activity, AboutDialogFragment.class);
    TextView message = dialog.findViewById(android.R.id.message);
    assertEquals(activity.getString(R.string.mainAbout, "1.0.0"), message.getText().toString());
    // A mailto URLSpan in the message shows the address in the text was turned into a link, not
    // left as plain text.
    URLSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class);
    assertTrue(links.length > 0 && links[0].getURL().startsWith("mailto:"));
    // The span alone does nothing on tap; the TextView needs LinkMovementMethod for the link to
    // respond.
    assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
  }

  @Test
  public void shareTheAppOnlyWhenSomethingCanSend() throws Exception {
    DrawerActivity activity = openSupport();
    screen(activity).findPreference("share").performClick();
    // No activity can handle a plain-text send yet, so the click must start nothing.
    assertNull(shadowOf(activity).getNextStartedActivity());

    // A filter for ACTION_SEND with type text/plain and the default category, matching the share
    // intent so the package manager can resolve it.
    IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
    filter.addDataType("text/plain");
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    ComponentName sender = new ComponentName("org.example.chat", "org.example.chat.Share");
    // The activity has to be known to the shadow package manager before a filter can be attached
    // to it.
    shadowOf(activity.getPackageManager()).addActivityIfNotPresent(sender);
    shadowOf(activity.getPackageManager()).addIntentFilterForActivity(sender, filter);
    screen(activity).findPreference("share").performClick();
    // The send intent is wrapped in a chooser, so the assertions below unpack it from
    // EXTRA_INTENT.
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("text/plain", send.getType());
    // Subject and body are read as CharSequence extras and compared as strings, so styling in the
    // resources does not affect equality.
    assertEquals(activity.getText(R.string.mainShareSubject).toString(), send.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString());
    assertEquals(activity.getText(R.string.mainShareBody).toString(), send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
  }

  @Test
  public void feedbackOpensEmailChooser() {
    DrawerActivity activity = openSupport();
    screen(activity).findPreference("feedback").performClick();
    // Unlike share, no handler is registered here, yet a chooser is still started.
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, email.getAction());
    assertEquals("text/email", email.getType());
    assertEquals("feedback@support.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    assertEquals(activity.getString(R.string.support_feedback_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
  }

  @Test
  public void whatsNewShowsNotesAndOkOnlyCloses() {
    DrawerActivity activity = openSupport();
    String title = activity.getString(R.string.mainWhatsNew, "1.0.0");
    // The preference title carries the version, formatted into the same string as the dialog title
    // checked below.
    assertEquals(title, screen(activity).findPreference("whats_new").getTitle().toString());
    screen(activity).findPreference("whats_new").performClick();
    ShadowLooper.idleMainLooper();

    AlertDialog dialog = (AlertDialog) dialogOf(activity, WhatsNewDialogFragment.class);
    assertEquals(activity.getString(R.string.mainWhatsNew1),
        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    assertEquals(title, shadowOf(dialog).getTitle().toString());
    // Pressing OK must only dismiss: no activity is started and the screen does not finish.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertFalse(dialog.isShowing());
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertFalse(activity.isFinishing());
  }

  private static SupportFragment screen(DrawerActivity activity) {
    // The support screen lives in the drawer_content container; if another fragment were shown
    // there the cast would throw.
    return (SupportFragment) activity.getSupportFragmentManager().findFragmentById(R.id.drawer_content);
  }

  private static android.app.Dialog dialogOf(DrawerActivity activity, Class<?> type) {
    for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
      // Returns the dialog of the first fragment of the requested class; later matches are
      // ignored.
      if (type.isInstance(f)) return ((DialogFragment) f).getDialog();
    }
    throw new AssertionError("no " + type.getSimpleName());
  }

  private DrawerActivity openSupport() {
    // The novel is stored before the activity is built, so startup already sees it.
    insertNovel("Moby");
    DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
    ShadowLooper.idleMainLooper();
    ((NavigationView) activity.findViewById(R.id.drawer_navigation)).getMenu()
        .performIdentifierAction(R.id.drawer_support, 0);
    ShadowLooper.idleMainLooper();
    // Discards the one service start the launch queued.
    shadowOf(activity).getNextStartedService();
    // Empties the queue of started activities, so later getNextStartedActivity checks only see
    // what the tested click started.
    while (shadowOf(activity).getNextStartedActivity() != null) { }
    return activity;
  }
}
