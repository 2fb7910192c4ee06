/*
 * Exercises the notepad tab of the timer screen's mini toolbox: typing and counting words, the
 * overflow menu actions (copy, share, clear, export) and the text size steps. Every test first
 * calls openNotepad, which builds a TimerActivity for a novel inserted through AppTestCase and
 * stores its controller in timer. Later steps use that controller to read started activities,
 * search the window for snackbars, and pause and stop the activity so the notes are written out.
 * Menu actions go through choose, which hands a menu item straight to the fragment's
 * onMenuItemClick and then lets the main looper run. Saved values are read back from the
 * "UserNotepadData" preferences.
 */
package com.priravan.writeometer.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.ViewGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.SnackbarContentLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.priravan.writeometer.AppTestCase;
import com.priravan.writeometer.R;
import com.priravan.writeometer.timer.TimerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class NotepadFragmentTest extends AppTestCase {
  /**
   * Set by openNotepad, so it must run before any helper that reads it; a fresh controller is
   * built each time the notepad is opened.
   */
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
    // Traced for this text: six space-separated words, 26 non-space letters and punctuation, plus
    // 5 spaces, for 31 characters in all.
    assertEquals("6 words, 31 characters, 26 without spaces", snackbar());

    // The text is expected in preferences only once the activity has stopped; the key ends in the
    // novel id, so each novel keeps its own notes.
    timer.pause().stop();
    assertEquals("Call me Ishmael. Some years ago",
        notepadData().getString("notepad_text_" + novelId, null));
  }


  @Test
  public void overflowMenuCopiesSharesAndClearsTheNotes() {
    NotepadFragment notepad = openNotepad(insertNovel("Moby"));
    EditText edit = (EditText) notepad.getView().findViewById(R.id.notepad_edit_text);
    edit.setText("Call me Ishmael.");

    choose(notepad, R.id.notepad_menu_copy);
    ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("Call me Ishmael.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

    choose(notepad, R.id.notepad_menu_share);
    // The shadow records only the chooser; the real ACTION_SEND intent rides inside it as
    // EXTRA_INTENT, which is where Intent.createChooser puts its target.
    Intent send = shadowOf(timer.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("Call me Ishmael.", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    assertEquals("Moby", send.getStringExtra(Intent.EXTRA_TITLE));

    choose(notepad, R.id.notepad_menu_clear);
    AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
    // The negative button must leave the text untouched; only the second clear, confirmed with the
    // positive button, empties it.
    confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();
    assertEquals("Call me Ishmael.", edit.getText().toString());
    choose(notepad, R.id.notepad_menu_clear);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals("", edit.getText().toString());
  }

  @Test
  public void exportSharesATextFileAndRefusesEmptyNotes() throws Exception {
    NotepadFragment notepad = openNotepad(insertNovel("Moby"));
    EditText edit = (EditText) notepad.getView().findViewById(R.id.notepad_edit_text);
    // Whitespace and newlines only count as empty, so a snackbar appears and nothing is started,
    // not even the chooser.
    edit.setText("  \n ");
    choose(notepad, R.id.notepad_menu_export);
    assertEquals("There is nothing to export", snackbar());
    assertNull(shadowOf(timer.get()).getNextStartedActivity());

    edit.setText("Call me Ishmael.");
    choose(notepad, R.id.notepad_menu_export);
    Intent send = shadowOf(timer.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("Moby: notes", send.getStringExtra(Intent.EXTRA_SUBJECT));
    Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
    // The file goes out through a content URI, not a file path. The test rebuilds the path from
    // the last segment in the external cache dir, so it relies on the provider exposing files
    // there under their own names.
    assertEquals("content", stream.getScheme());
    assertTrue(stream.getLastPathSegment(), stream.getLastPathSegment().matches("notepad_.*\\.txt"));
    File file = new File(timer.get().getExternalCacheDir(), stream.getLastPathSegment());
    assertEquals("Call me Ishmael.", new String(Files.readAllBytes(file.toPath())));
  }

  @Test
  public void textSizeStepsByTwoBetween12And26AndIsKept() {
    NotepadFragment notepad = openNotepad(insertNovel("Moby"));
    EditText edit = (EditText) notepad.getView().findViewById(R.id.notepad_edit_text);
    // getTextSize is in pixels; dividing by scaledDensity gives sp, with a default of 16.
    assertEquals(16f, edit.getTextSize() / density(), 0.01f);
    // Steps of 2 from 16 reach 26 after five presses; the sixth is held at the maximum.
    for (int i = 0; i < 6; i++) choose(notepad, R.id.notepad_menu_increase_text_size);
    assertEquals(26f, edit.getTextSize() / density(), 0.01f);
    // From 26, seven presses reach 12; the eighth is held at the minimum. One increase then leaves
    // 14, the value checked below.
    for (int i = 0; i < 8; i++) choose(notepad, R.id.notepad_menu_decrease_text_size);
    assertEquals(12f, edit.getTextSize() / density(), 0.01f);
    choose(notepad, R.id.notepad_menu_increase_text_size);

    timer.pause().stop();
    // The size key carries no novel id, so one size is shared by every novel.
    assertEquals(14, notepadData().getInt("notepad_text_size", 0));
  }

  // ---------------------------------------------------------------------------------------------

  /** Starts the timer for the novel and opens its mini toolbox, whose first tab is the notepad. */
  private NotepadFragment openNotepad(long novelId) {
    Intent intent = new Intent(context(), TimerActivity.class)
        .putExtra("com.valrotix.writeometer.novelId", novelId);
    // setup() drives the activity through create, start, resume and visible before anything is
    // clicked.
    timer = Robolectric.buildActivity(TimerActivity.class, intent).setup();
    idle();
    timer.get().findViewById(R.id.toolbox_icon).performClick();
    idle();
    // The toolbox is found by the tag "ToolboxFrag", and the notepad is whichever of its child
    // fragments is a NotepadFragment.
    Fragment toolbox = timer.get().getSupportFragmentManager().findFragmentByTag("ToolboxFrag");
    for (Fragment child : toolbox.getChildFragmentManager().getFragments()) {
      if (child instanceof NotepadFragment) return (NotepadFragment) child;
    }
    throw new AssertionError("no notepad in the mini toolbox");
  }

  private void idle() {
    // Advances the main looper's clock by 300 ms and runs every task due by then, including
    // delayed posts.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
  }

  private SharedPreferences notepadData() {
    return context().getSharedPreferences("UserNotepadData", Context.MODE_PRIVATE);
  }

  /** Opens the overflow and picks the item, as the popup hands it to the notepad. */
  private void choose(NotepadFragment notepad, int itemId) {
    // Clicking the real overflow icon keeps the fragment's own popup code on the path. The item
    // actually handed over comes from a second, freshly inflated menu, so only the item id has to
    // match.
    notepad.getView().findViewById(R.id.ic_action_overflow).performClick();
    PopupMenu popup = new PopupMenu(timer.get(), notepad.getView());
    popup.inflate(R.menu.toolbox_notepad_context);
    notepad.onMenuItemClick(popup.getMenu().findItem(itemId));
    idle();
  }

  private float density() {
    // scaledDensity includes the user's font scale, which is the factor Android uses to turn sp
    // into pixels.
    return context().getResources().getDisplayMetrics().scaledDensity;
  }

  /** The text of the newest snackbar, or null if none was shown. */
  private String snackbar() {
    List<String> texts = new ArrayList<>();
    collectSnackbars(timer.get().getWindow().getDecorView(), texts);
    // Snackbars are gathered in depth-first tree order, and the last one found is taken as the
    // newest.
    return texts.isEmpty() ? null : texts.get(texts.size() - 1);
  }

  private static void collectSnackbars(View view, List<String> texts) {
    // The walk keeps descending below a snackbar layout, so nested snackbars would be collected as
    // well.
    if (view instanceof SnackbarContentLayout) texts.add(((SnackbarContentLayout) view).getMessageView().getText().toString());
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectSnackbars(((ViewGroup) view).getChildAt(i), texts);
    }
  }
}
