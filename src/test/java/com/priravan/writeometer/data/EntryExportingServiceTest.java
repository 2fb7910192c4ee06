/*
 * Tests EntryExportingService, which writes a novel's entries to a CSV file and offers it through
 * a share chooser. The export helper builds the service and calls onHandleIntent on the test
 * thread, so the file, the chooser and any toast exist by the time the assertions run.
 * installShareApp registers one app for text/csv sends; without it, the service reports with a
 * toast instead of starting an activity.
 */
package com.priravan.writeometer.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.Intent;
import android.net.Uri;

import com.priravan.writeometer.AppTestCase;
import com.priravan.writeometer.entry.EntryRepository;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class EntryExportingServiceTest extends AppTestCase {
  private void export(long novelId) {
    Intent intent = new Intent(context(), EntryExportingService.class)
        .putExtra("novelTitle", "Moby").putExtra("novelId", novelId);
    EntryExportingService service = Robolectric.buildService(EntryExportingService.class, intent)
        .create().get();
    // A direct call, so the export runs synchronously on this thread.
    service.onHandleIntent(intent);
  }

  private void installShareApp() {
    ResolveInfo mail = new ResolveInfo();
    mail.activityInfo = new ActivityInfo();
    mail.activityInfo.packageName = "com.mail";
    mail.activityInfo.name = "com.mail.Send";
    shadowOf(context().getPackageManager())
        .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/csv"), mail);
  }

  @Test
  public void exportsEntriesToCsvAndOffersToShareIt() throws Exception {
    long novelId = insertNovel("Moby", 1200);
    new EntryRepository(context()).addEntry(new EntryRepository.NewEntry(
        new DateTime().plusMinutes(1), 300, 2, 45, "chase, \"whale\"\nand sea", novelId));
    installShareApp();

    export(novelId);

    assertNull(ShadowToast.getTextOfLatestToast());
    Intent chooser = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("text/csv", send.getType());
    // The receiving app gets read access to the file's URI through this flag.
    assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("com.priravan.writeometer.fileprovider", uri.getAuthority());
    assertTrue(uri.getLastPathSegment().matches("wom_log_\\d{4}-\\d\\d-\\d\\d_\\d{6}\\.csv"));

    // the shared file, read from the cache dir the provider maps it to
    String csv = new String(Files.readAllBytes(
        new File(context().getExternalCacheDir(), uri.getLastPathSegment()).toPath()));
    String[] lines = csv.split("\n");
    // The header, the novel's starting 1200-word row, and the new entry.
    assertEquals(3, lines.length);
    assertEquals("date,time,word count,total,guavas,duration,note", lines[0]);
    assertTrue(lines[1], lines[1].matches("[^,]+,[^,]+,1200,1200,0,,Imported.*|[^,]+,[^,]+,1200,1200,0,,.*"));
    // The total is 1200 + 300 = 1500. The note comes out wrapped in quotes for its comma, with its
    // inner quotes and newline removed.
    assertTrue(lines[2], lines[2].endsWith(",300,1500,2,45,\"chase, whaleand sea\""));
  }

  @Test
  public void exportChecks() {
    // no app to share with: a toast
    long novelId = insertNovel("Moby", 1200);
    export(novelId);
    assertNull(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
    // With no app able to take the file, nothing starts and this toast is shown instead.
    assertEquals("No application found to handle file", ShadowToast.getTextOfLatestToast());

    // a novel without entries exports nothing
    ShadowToast.reset();
    installShareApp();
    // An id with no entries produces neither a chooser nor a toast.
    export(12345);
    assertNull(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
    assertNull(ShadowToast.getTextOfLatestToast());

    // a missing novel id is refused
    try {
      // A novel id of -1 makes the service throw IllegalArgumentException.
      export(-1);
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }
}
