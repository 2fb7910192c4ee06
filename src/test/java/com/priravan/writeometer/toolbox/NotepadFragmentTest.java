package com.priravan.writeometer.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.priravan.writeometer.AppTestCase;
import com.priravan.writeometer.R;
import com.priravan.writeometer.data.NovelDatabaseHelper;
import com.priravan.writeometer.novel.CountUnit;
import com.priravan.writeometer.novel.NovelDao;
import com.priravan.writeometer.novel.NovelSettings;
import com.priravan.writeometer.timer.TimerActivity;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

public class NotepadFragmentTest extends AppTestCase {
  private ActivityController<TimerActivity> timer;

  @Test
  public void notesWrittenInTheTimersToolboxAreCountedAndKeptPerNovel() {
    long novelId = insertNovel("Moby");
    NotepadFragment notepad = openNotepad(novelId);
    assertEquals("Moby", ((TextView) notepad.getView().findViewById(R.id.novel_title)).getText().toString());

    EditText edit = (EditText) notepad.getView().findViewById(R.id.notepad_edit_text);
    edit.setText("Call me Ishmael. Some years ago");
    notepad.getView().findViewById(R.id.ic_count_words).performClick();
    idle();
    assertEquals("6 words, 31 characters, 26 without spaces", snackbar());

    timer.pause().stop();
    assertEquals("Call me Ishmael. Some years ago",
        notepadData().getString("notepad_text_" + novelId, null));
  }

  // ---------------------------------------------------------------------------------------------

  private long insertNovel(String title) {
    NovelSettings settings = NovelSettings.defaultBuilder().setTitle(title)
        .setWordGoal(1000).setDayGoal(50000).setStartDate(new LocalDate().plusDays(30)).build();
    return new NovelDao(NovelDatabaseHelper.getInstance(context()))
        .insertNovel(settings, 0, Collections.emptyList(), CountUnit.defaultUnit());
  }

  /** Starts the timer for the novel and opens its mini toolbox, whose first tab is the notepad. */
  private NotepadFragment openNotepad(long novelId) {
    Intent intent = new Intent(context(), TimerActivity.class)
        .putExtra("com.valrotix.writeometer.novelId", novelId);
    timer = Robolectric.buildActivity(TimerActivity.class, intent).setup();
    idle();
    timer.get().findViewById(R.id.toolbox_icon).performClick();
    idle();
    Fragment toolbox = timer.get().getSupportFragmentManager().findFragmentByTag("ToolboxFrag");
    for (Fragment child : toolbox.getChildFragmentManager().getFragments()) {
      if (child instanceof NotepadFragment) return (NotepadFragment) child;
    }
    throw new AssertionError("no notepad in the mini toolbox");
  }

  private void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private SharedPreferences notepadData() {
    return context().getSharedPreferences("UserNotepadData", Context.MODE_PRIVATE);
  }

  private String snackbar() {
    View bar = timer.get().getWindow().getDecorView().findViewById(R.id.snackbar_text);
    return bar == null ? null : ((TextView) bar).getText().toString();
  }
}
