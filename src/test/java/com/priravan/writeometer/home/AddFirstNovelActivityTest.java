/*
 * Drives the first-run flow under Robolectric. A drawer with no active novel starts the first-run
 * screen for a result, and that screen starts either the add screen or the archive screen. Results
 * then travel back up the chain. Each step passes an intent captured from one activity's shadow to
 * the next activity's receiveResult, so those intents are reused in the order they were started.
 * What the database holds when a result arrives decides the outcome as much as the result code
 * does.
 */
package com.priravan.writeometer.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.priravan.writeometer.AppTestCase;
import com.priravan.writeometer.DrawerActivity;
import com.priravan.writeometer.R;
import com.priravan.writeometer.data.NovelDatabaseHelper;
import com.priravan.writeometer.novel.NovelDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class AddFirstNovelActivityTest extends AppTestCase {
  @Test
  public void noActiveNovelLeadsToAddingTheFirstOne() {
    DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
    settleLoaders();
    ShadowActivity.IntentForResult first = shadowOf(drawer).getNextStartedActivityForResult();
    assertEquals(AddFirstNovelActivity.class.getName(), first.intent.getComponent().getClassName());
    assertEquals(31, first.requestCode);

    AddFirstNovelActivity screen = Robolectric.buildActivity(AddFirstNovelActivity.class, first.intent).setup().get();
    // No archived novel exists yet, so the archive link starts disabled.
    assertFalse(screen.findViewById(R.id.first_archived).isEnabled());
    screen.findViewById(R.id.first_add).performClick();
    ShadowActivity.IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
    assertEquals(AddNovelActivity.class.getName(), add.intent.getComponent().getClassName());
    assertEquals(10, add.requestCode);

    // The add screen saves a novel and returns OK; the first-run screen passes OK up.
    insertNovel("Fresh");
    // An empty Intent is enough here, so the first-run screen needs no extras from the add screen
    // to finish with RESULT_OK.
    shadowOf(screen).receiveResult(add.intent, Activity.RESULT_OK, new Intent());
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    assertTrue(screen.isFinishing());

    shadowOf(drawer).receiveResult(first.intent, Activity.RESULT_OK, null);
    TextView name = drawer.findViewById(R.id.drawer_name);
    // The drawer reloads after the OK result, so settleLoaders is retried up to 50 times until the
    // name view has text. The assertion below fails if the name never appears.
    for (int i = 0; i < 50 && name.getText().length() == 0; i++) settleLoaders();
    assertEquals("Fresh", name.getText().toString());
    // An OK result keeps the drawer open, unlike the cancelled result at the end of the next test.
    assertFalse(drawer.isFinishing());
  }

  @Test
  public void archivedLinkAndCancel() {
    // Without archived novels the link stays disabled; the button also opens the add screen.
    AddFirstNovelActivity screen = Robolectric.buildActivity(AddFirstNovelActivity.class).setup().get();
    // first_button starts the same add screen as first_add, with request code 10.
    screen.findViewById(R.id.first_button).performClick();
    assertEquals(10, shadowOf(screen).getNextStartedActivityForResult().requestCode);

    long id = insertNovel("Old");
    new NovelDao(NovelDatabaseHelper.getInstance(context())).setArchived(id, true);
    // The screen is built again after archiving, so it sees the archived novel during setup and
    // enables the link.
    screen = Robolectric.buildActivity(AddFirstNovelActivity.class).setup().get();
    assertTrue(screen.findViewById(R.id.first_archived).isEnabled());
    screen.findViewById(R.id.first_archived).performClick();
    ShadowActivity.IntentForResult archived = shadowOf(screen).getNextStartedActivityForResult();
    assertEquals(ArchivedNovelsActivity.class.getName(), archived.intent.getComponent().getClassName());
    assertEquals(11, archived.requestCode);

    // Back from the archive with nothing restored keeps the screen; after a restore it closes OK.
    shadowOf(screen).receiveResult(archived.intent, Activity.RESULT_CANCELED, null);
    assertFalse(screen.isFinishing());
    new NovelDao(NovelDatabaseHelper.getInstance(context())).setArchived(id, false);
    // The same CANCELED result now ends the screen with RESULT_OK, because an active novel exists
    // again after the restore. The screen goes by database state, not by the code the archive
    // returns.
    shadowOf(screen).receiveResult(archived.intent, Activity.RESULT_CANCELED, null);
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    assertTrue(screen.isFinishing());

    // Cancelling the first-run screen ends the app.
    new NovelDao(NovelDatabaseHelper.getInstance(context())).setArchived(id, true);
    // Re-archiving the only novel leaves none active, so a fresh drawer asks for the first-run
    // screen again.
    DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
    settleLoaders();
    ShadowActivity.IntentForResult first = shadowOf(drawer).getNextStartedActivityForResult();
    assertEquals(AddFirstNovelActivity.class.getName(), first.intent.getComponent().getClassName());
    shadowOf(drawer).receiveResult(first.intent, Activity.RESULT_CANCELED, null);
    // Cancelling the first-run screen finishes the drawer.
    assertTrue(drawer.isFinishing());
  }

}
