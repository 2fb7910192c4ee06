/*
 * Checks, under Robolectric, that the home screen of DrawerActivity shows a quote from the
 * quotesArray resource with its source, shares it through a chooser, and swaps it for a new one
 * once the pick is old enough. The test drives the lifecycle through an ActivityController and
 * idles the main looper so posted work runs. It reaches into HomeFragment by reflection to age the
 * lastQuoteRefresh timestamp instead of waiting in real time.
 */
package com.priravan.writeometer.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.priravan.writeometer.AppTestCase;
import com.priravan.writeometer.DrawerActivity;
import com.priravan.writeometer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HomeQuotesTest extends AppTestCase {
  @Test
  public void quoteShowsSharesAndRotates() throws Exception {
    // The novel is stored before the activity is built, so it already exists when setup() runs the
    // create-to-resume lifecycle.
    insertNovel("Moby");
    ActivityController<DrawerActivity> controller = Robolectric.buildActivity(DrawerActivity.class).setup();
    DrawerActivity activity = controller.get();
    // Idling runs the work the activity posted during setup, so the quote views are filled before
    // they are read.
    ShadowLooper.idleMainLooper();

    TextView quote = activity.findViewById(R.id.quotes_text);
    TextView author = activity.findViewById(R.id.quotes_source);
    String shown = quote.getText().toString();
    List<String> entries = Arrays.asList(activity.getResources().getStringArray(R.array.quotesArray));
    // Array entries read "quote ~ source", while the source view shows "— source". Cutting the
    // view's first two characters (dash and space) rebuilds the entry, so quote "A" with source
    // view "— B" must match the entry "A ~ B".
    assertTrue(shown, entries.contains(shown + " ~ " + author.getText().toString().substring(2)));
    assertTrue(author.getText().toString().startsWith("\u2014 "));

    // The share tap must start a chooser around a plain-text ACTION_SEND. Its text is the quote,
    // the dashed source and the hashtag, joined by single spaces.
    activity.findViewById(R.id.quotes_share).performClick();
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    assertEquals(activity.getString(R.string.home_share_quote), chooser.getStringExtra(Intent.EXTRA_TITLE));
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("text/plain", send.getType());
    assertEquals(shown + " " + author.getText() + " #Writeometer", send.getStringExtra(Intent.EXTRA_TEXT));

    // Once 30 s have passed since the pick, the next start rotates the quote: the old one moves
    // to the leaving copy.
    Object home = activity.getSupportFragmentManager().findFragmentById(R.id.drawer_content);
    // Setting the stored pick time 31,000 back makes the pick look 31 s old, just past the 30 s
    // limit, without the test sleeping.
    Field last = HomeFragment.class.getDeclaredField("lastQuoteRefresh");
    last.setAccessible(true);
    long picked = last.getLong(home);
    last.setLong(home, picked - 31_000);
    // Cycling pause, stop, start and resume replays the start path that checks how old the pick
    // is.
    controller.pause().stop().start().resume();
    TextView leaving = activity.findViewById(R.id.quotes_text_duplicate);
    // The swap completes later, so the loop polls up to 100 times at 10 ms each (about one second
    // of real time), idling the looper on each pass, until the leaving copy shows the old quote.
    for (int i = 0; i < 100 && !shown.contentEquals(leaving.getText()); i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
    assertEquals(shown, leaving.getText().toString());
    // The new pick must have overwritten the aged timestamp.
    assertNotEquals(picked - 31_000, last.getLong(home));
    // This runs the delayed tasks due within the next second, so the swap settles before the new
    // quote is read.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    String next = quote.getText().toString();
    // The new quote may equal the old one. It only has to be a real entry with its matching
    // source.
    assertTrue(next, entries.contains(next + " ~ " + author.getText().toString().substring(2)));
  }
}
