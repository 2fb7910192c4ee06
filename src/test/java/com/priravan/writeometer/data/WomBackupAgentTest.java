/*
 * Tests WomBackupAgent: which backup helpers it registers, and what it does after a restore.
 * Reflection reads the agent's private helper map to check each key and the files it covers. The
 * test subscribes itself to EventBus before the backup and the restore run, so it can count the
 * DbUpdateEvents the agent posts.
 */
package com.priravan.writeometer.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupHelperDispatcher;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;

import com.priravan.writeometer.AppTestCase;
import com.priravan.writeometer.alarm.RefreshService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The host runs the framework's file backup helpers as no-ops, so the test reads which helper
 * stands under which key and what each covers, then runs a backup and a restore through the agent.
 */
public class WomBackupAgentTest extends AppTestCase {
  /**
   * Collects each DbUpdateEvent posted while this test is registered on the default bus.
   */
  private final List<Object> events = new ArrayList<>();

  @Subscribe public void onEmpty(NovelDatabaseHelper.DbUpdateEvent event) {
    events.add(event);
  }

  @Test
  public void backsUpPrefsAndDatabaseAndReloadsAfterRestore() throws Exception {
    EventBus.getDefault().register(this);
    WomBackupAgent agent = Robolectric.buildBackupAgent(WomBackupAgent.class).create().get();

    Map<?, ?> helpers = (Map<?, ?>) read(read(agent, BackupAgentHelper.class, "mDispatcher"),
        BackupHelperDispatcher.class, "mHelpers");
    // The database helper sits under dbBk and the preferences helper under spBk.
    assertEquals(Arrays.asList("dbBk", "spBk"), new ArrayList<>(helpers.keySet()));
    Object prefs = helpers.get("spBk");
    assertArrayEquals(new String[] {"Userdata"},
        (String[]) read(prefs, SharedPreferencesBackupHelper.class, "mPrefGroups"));
    Object db = helpers.get("dbBk");
    // Only the database file is backed up, and from the database directory, so the file helper
    // works relative to that folder.
    assertArrayEquals(new String[] {"wcentrysManager"}, (String[]) read(db, FileBackupHelper.class, "mFiles"));
    assertEquals(context().getDatabasePath("wcentrysManager").getParentFile(),
        read(db, FileBackupHelper.class, "mFilesDir"));

    // A backup must post no database event.
    agent.onBackup(null, BackupDataOutputFactory.newInstance(), state("backup"));
    assertEquals(0, events.size());

    // A restore, even of empty data, posts exactly one DbUpdateEvent and starts RefreshService.
    agent.onRestore(BackupDataInputBuilder.newBuilder().build(), 1, state("restore"));
    assertEquals(1, events.size());
    assertEquals(RefreshService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
        .getNextStartedService().getComponent().getClassName());
  }

  /**
   * A state file in the cache dir, created if missing and opened for reading and writing.
   */
  private ParcelFileDescriptor state(String name) throws Exception {
    return ParcelFileDescriptor.open(new File(context().getCacheDir(), name),
        ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
  }

  /**
   * The field is looked up on the class that declares it, since getDeclaredField does not search
   * superclasses.
   */
  private static Object read(Object target, Class<?> type, String name) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(target);
  }
}
