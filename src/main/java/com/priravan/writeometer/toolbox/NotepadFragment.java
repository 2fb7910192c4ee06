/*
 * A notepad screen for one novel. In onAttach the novel id and title come from the fragment
 * arguments, or else from the hosting NovelHost and the novel store. onCreateView then fills the
 * editor with the text saved for that id in the private UserNotepadData preferences, and onStop
 * writes the text and the chosen text size back, so edits persist each time the fragment stops.
 * The overflow popup sends menu choices to the export, share, clear, copy and text-size actions.
 * Clearing first goes through a confirmation DialogFragment, which calls clearText on its target
 * fragment, and the word-count icon shows words, characters and non-whitespace characters in a
 * snackbar.
 */
package com.priravan.writeometer.toolbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.content.FileProvider;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priravan.writeometer.R;
import com.priravan.writeometer.NovelHost;
import com.priravan.writeometer.TrackedFragment;
import com.priravan.writeometer.novel.Novel;
import com.priravan.writeometer.novel.NovelDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

public class NotepadFragment extends TrackedFragment implements PopupMenu.OnMenuItemClickListener {
    /**
     * The view binder assigns these views in onCreateView and sets them to null in onDestroyView,
     * so they can be used only while the view exists.
     */
    @Bind(R.id.notepad_edit_text)
    EditText mNotepadEdit;
    @Bind(R.id.ic_action_overflow)
    ImageView mIconOverflow;
    @Bind(R.id.novel_title)
    TextView mTitleTv;

    private NovelHost novelHost;

    private NumberFormat numberFormat;
    /**
     * -1 means no id was supplied, and onAttach then replaces it with the host's selected novel.
     */
    private long novelId = -1;
    private SharedPreferences prefs;
    /**
     * Stays null when neither the arguments nor the stored novel give a title, and onCreateView
     * then shows a notice instead of a hint.
     */
    private String novelTitle;
    /**
     * Text size in sp, saved under notepad_text_size and changed only through adjustTextSize.
     */
    private int textSize;

    public NotepadFragment() {
    }

    /**
     * Both argument keys must match the ones read back in onAttach(Activity); a novelId of -1 there makes
     * it fall back to the NovelHost.
     */
    public static NotepadFragment newInstance(long novelId, String novelTitle) {
        NotepadFragment fragment = new NotepadFragment();
        Bundle args = new Bundle();
        args.putLong("com.valrotix.writeometer.novelId", novelId);
        args.putString("NovelTitle", novelTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the preferences key for one novel's text, so id 42 gives notepad_text_42;
     * onCreateView reads and onStop writes with this same key.
     */
    public static String notepadKey(long novelId) {
        return "notepad_text_" + String.valueOf(novelId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
        // The preferences are opened here, before onCreateView reads them and onStop writes them.
        prefs = getActivity().getSharedPreferences("UserNotepadData", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.toolbox_notepad_frag, container, false);
        ButterKnife.bind(this, view);

        // Keeps the soft keyboard hidden when the screen opens, and pans the window instead of
        // resizing it when the keyboard appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        if (novelTitle != null) {
            String hint = String.format(getString(R.string.toolbox_notepad_text_hint), novelTitle);
            mNotepadEdit.setHint(hint);

            // Resolves the theme's primary text color for the title, falling back to gray when the
            // attribute has no color, and recycles the TypedArray right away.
            TypedArray a = getActivity().getTheme().obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
            int textColor = a.getColor(0, Color.GRAY);
            a.recycle();

            mTitleTv.setTextColor(textColor);
            mTitleTv.setText(novelTitle);
        } else {
            // The notice set here is replaced below if saved text exists for the id.
            mNotepadEdit.setText(R.string.toolbox_notepad_lacking_novelid);
        }

        // The default of 16 sp applies until a size has been saved.
        textSize = prefs.getInt("notepad_text_size", 16);
        // A step of 0 only applies the stored size, and that size must pass the same range check
        // as a user change.
        adjustTextSize(0); // set initial text size

        // A null result means nothing was saved for this novel yet, so the editor keeps its
        // current content.
        String preexistingText = prefs.getString(notepadKey(novelId), null);
        if (preexistingText != null) {
            mNotepadEdit.setText(preexistingText);
            // Puts the cursor at the end of the restored text.
            mNotepadEdit.setSelection(mNotepadEdit.getText().length());
        }

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Both values are saved on every stop, so size changes made from the menu persist with the
        // text; apply() writes asynchronously.
        prefs.edit().putString(notepadKey(novelId), mNotepadEdit.getText().toString())
                .putInt("notepad_text_size", textSize).apply();
        hideKeyboard();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A fragment made with the no-argument constructor has no arguments and keeps the default
        // id and title.
        Bundle args = getArguments();
        if (args != null) {
            novelId = args.getLong("com.valrotix.writeometer.novelId", -1);
            novelTitle = args.getString("NovelTitle", null);
        }
        if (novelId == -1) {
            // Throws ClassCastException if the activity does not implement NovelHost.
            novelHost = (NovelHost) activity;
            novelId = novelHost.getSelectedNovelId();
        }
        // A title that is not in the arguments is looked up by id, and if the store has no such
        // novel the title stays null.
        if (novelTitle == null) {
            Novel novel = new NovelDao(getActivity()).getNovel(novelId);
            if (novel != null) {
                novelTitle = novel.getTitle();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Releases the activity reference after detachment.
        novelHost = null;
    }

    @OnClick(R.id.ic_action_overflow)
    public void showOverflow() {
        // The popup is anchored on the overflow icon, and this fragment handles the chosen item in
        // onMenuItemClick.
        PopupMenu popupMenu = new PopupMenu(getContext(), mIconOverflow);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.getMenuInflater().inflate(R.menu.toolbox_notepad_context, popupMenu.getMenu());
        popupMenu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.notepad_menu_export:
                exportNotepad();
                return true;
            case R.id.notepad_menu_share:
                shareText();
                return true;
            case R.id.notepad_menu_clear:
                confirmClear();
                return true;
            case R.id.notepad_menu_copy:
                copyToClipboard();
                return true;
            case R.id.notepad_menu_increase_text_size:
                adjustTextSize(2);
                return true;
            case R.id.notepad_menu_decrease_text_size:
                adjustTextSize(-2);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * A step is applied only when the result stays strictly between 10 and 28 sp. Starting from
     * 16, steps of 2 reach at most 26 (28 is rejected) and at least 12 (10 is rejected). A
     * rejected step leaves the size unchanged and shows nothing.
     */
    private void adjustTextSize(int step) {
        int newTextSize = textSize + step;
        if (newTextSize > 10 && newTextSize < 28) { // only change text size in a small range
            textSize = newTextSize;
            mNotepadEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }

    public void copyToClipboard() {
        hideKeyboard();
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is the novel title, which may be null.
        ClipData clip = ClipData.newPlainText(novelTitle, mNotepadEdit.getText());
        clipboard.setPrimaryClip(clip);

        Snackbar.make(mNotepadEdit, "The entire text has been copied to your clipboard.", Snackbar.LENGTH_SHORT).show();
    }

    public void confirmClear() {
        // The dialog keeps this fragment as its target, so confirming calls clearText on it.
        ClearNotepadDialog.newInstance(this).show(getFragmentManager(), "clear");
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the editor's window token, so the view must still be bound.
        imm.hideSoftInputFromWindow(mNotepadEdit.getWindowToken(), 0);
    }

    public void shareText() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // The editor's text goes in as the extra, and the title is added only when it is known.
        share.putExtra(Intent.EXTRA_TEXT, mNotepadEdit.getText());

        if (novelTitle != null) {
            share.putExtra(Intent.EXTRA_TITLE, novelTitle);
        }

        startActivity(Intent.createChooser(share, getResources().getString(R.string.toolbox_notepad_share_intent)));
    }

    public void clearText() {
        mNotepadEdit.setText("");
    }

    @OnClick(R.id.ic_count_words)
    public void countWordsInNotepad() {
        hideKeyboard();

        // The third number in the snackbar is the character count minus the whitespace count.
        final WordCount stats = countWords(mNotepadEdit.getText().toString());

        final String formatString = getResources().getString(R.string.toolbox_notepad_count_words_snackbar);
        final String formatted = String.format(formatString,
                numberFormat.format(stats.words),
                numberFormat.format(stats.chars),
                numberFormat.format(stats.chars - stats.whitespace));

        // The format string is parsed as HTML, so it may carry markup.
        Snackbar.make(mNotepadEdit, Html.fromHtml(formatted), Snackbar.LENGTH_LONG).show();
    }

    private void exportNotepad() {
        String notepadString = mNotepadEdit.getText().toString();

        // Avoid empty files
        if (notepadString.trim().length() == 0) {
            // Text made only of whitespace also counts as empty: the user is told and no file is
            // written.
            Snackbar.make(mNotepadEdit, R.string.toolbox_notepad_export_empty, Snackbar.LENGTH_SHORT).show();
            return;
        }

        File file;
        // Creating the path and writing the file can both fail, and on failure a snackbar reports
        // the error and nothing is shared.
        try {
            file = createExportFile();
            writeToFile(file, notepadString);
        } catch (IOException e) {
            e.printStackTrace();
            Snackbar.make(mNotepadEdit, R.string.toolbox_notepad_export_error, Snackbar.LENGTH_SHORT).show();
            return;
        }

        // Sharing happens only after the write has finished without an exception.
        shareFile(file);
    }

    private File createExportFile() throws IOException {
        // Names the file by local time to the second, so exports in different seconds get
        // different files; a second export in the same second overwrites the first.
        String date = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd_HHmmss").print(new org.joda.time.DateTime());
        // The file goes in the app's external cache directory, which must be a path the
        // FileProvider used in shareFile can serve, or getUriForFile fails.
        File cacheDir = getActivity().getExternalCacheDir();
        return new File(cacheDir, "notepad_" + date + ".txt");
    }

    private void writeToFile(File file, String notepadString) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        try {
            // getBytes encodes with the platform default charset.
            fos.write(notepadString.getBytes());
        } finally {
            // Closing in finally releases the stream even when the write throws.
            fos.close();
        }
    }

    private void shareFile(File file) {
        Intent share = new Intent(Intent.ACTION_SEND);

        String shareText = String.format(getActivity().getString(R.string.toolbox_notepad_export_intent_text), novelTitle);
        String shareTitle = String.format(getActivity().getString(R.string.toolbox_notepad_export_intent_title), novelTitle);
        share.putExtra(Intent.EXTRA_TEXT, shareText);
        share.putExtra(Intent.EXTRA_SUBJECT, shareTitle);

        share.setType("file/*");
        // The file is shared as a FileProvider content URI, and the read-permission flag lets the
        // receiving app open it.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), "com.priravan.writeometer.fileprovider", file));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent chooser = Intent.createChooser(share, getActivity().getString(R.string.toolbox_notepad_export_intent_question));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(chooser);
    }

    /**
     * Scans once. A letter or digit that follows a non-word character starts a word, and the next
     * character that is not a letter or digit ends it and counts it. For example, "Hi, you 2"
     * gives 9 chars, 2 whitespace and 3 words. Punctuation inside a word splits it, so "don't"
     * counts as 2 words.
     */
    private static WordCount countWords(String text) {
        // Null input gives null, not a zero count.
        if (text == null) {
            return null;
        }

        int words = 0;
        int chars = 0;
        int whitespace = 0;
        boolean wordInProgress = false;

        for (char c : text.toCharArray()) {
            ++chars;
            if (Character.isWhitespace(c)) {
                ++whitespace;
            }
            if (!Character.isLetterOrDigit(c) && wordInProgress) {
                ++words;
                wordInProgress = false;
            } else if (Character.isLetterOrDigit(c) && !wordInProgress) {
                wordInProgress = true;
            }
        }

        // Counts a final word that ends the text, since no later character closes it.
        if (wordInProgress) {
            ++words;
        }

        return new WordCount(words, chars, whitespace);
    }

    /**
     * Holds the three totals. chars counts UTF-16 char values, so each whitespace character is
     * counted in both chars and whitespace.
     */
    static class WordCount {
        public int words;
        public int chars;
        public int whitespace;

        public WordCount(int words, int chars, int whitespace) {
            this.words = words;
            this.chars = chars;
            this.whitespace = whitespace;
        }

        @Override
        public String toString() {
            // Pads each count to a width of three, so 5 words prints as "Words:   5".
            return String.format("Words: %1$3s, Chars: %2$3s, White: %3$3s", String.valueOf(words), String.valueOf(chars), String.valueOf(whitespace));
        }
    }

    public static class ClearNotepadDialog extends DialogFragment {
        /**
         * The target fragment is set here, so the dialog reaches the notepad through
         * getTargetFragment.
         */
        private static ClearNotepadDialog newInstance(NotepadFragment frag) {
            ClearNotepadDialog dialog = new ClearNotepadDialog();
            dialog.setTargetFragment(frag, 0);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The negative button has no listener, so choosing it only closes the dialog.
            return new AlertDialog.Builder(getActivity())
                    .setMessage("Are you sure you want to clear the notepad?")
                    .setPositiveButton(getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                // The cast fails unless getTargetFragment() returns a NotepadFragment.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((NotepadFragment) getTargetFragment()).clearText();
                                }
                            })
                    .setNegativeButton(getString(R.string.no), null)
                    .create();
        }
    }
}
