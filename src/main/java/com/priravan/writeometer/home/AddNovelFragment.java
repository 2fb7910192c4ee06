/*
 * Add-novel form that extends the shared novel form with a choice of count unit and an optional
 * count for a project that is already started. The started flag and the unit live in fields that
 * are saved and restored across recreation, then reapplied to the views in onViewCreated.
 * getStartedWordCount, validateStartedWords and onNovelReady override hooks of the base form;
 * onNovelReady inserts the novel and finishes the activity with a result. The unit picker is a
 * nested dialog that reports the choice back through its target fragment.
 */
package com.priravan.writeometer.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priravan.writeometer.R;
import com.priravan.writeometer.alarm.Alarm;
import com.priravan.writeometer.novel.CountUnit;
import com.priravan.writeometer.novel.NovelDao;
import com.priravan.writeometer.novel.NovelSettings;

import java.util.List;
import java.util.Locale;

/**
 * Screen for adding a novel, with an option to mark it as an
 * already-started project.
 */
public class AddNovelFragment extends AbstractNovelFragment {

    /**
     * These are filled by ButterKnife.bind in onCreateView, so none of them can be used before it
     * runs.
     */
    @Bind(R.id.add_novel_started_wc) EditText mStartedWcText;
    @Bind(R.id.add_novel_started_wc_label) TextView mStartedWcLabel;
    @Bind(R.id.add_novel_started_frame) View startedDetailV;
    @Bind(R.id.add_novel_radio_group) RadioGroup startedRadio;
    @Bind(R.id.add_novel_count_type_label) TextView mCountTypeLabel;
    @Bind(R.id.add_novel_count_type_unit) TextView mCountTypeText;
    @Bind(R.id.add_novel_alarms_on) View mEnableRemindersCheckmark;

    /**
     * started and countType are written in onSaveInstanceState and read back from the saved
     * Bundle below, so they survive recreation.
     */
    private boolean started = false;
    private CountUnit countType = CountUnit.defaultUnit();

    @Override public void onCreate(Bundle state) {
        super.onCreate(state);
        if (state != null) {
            started = state.getBoolean("started");
            // Both keys are present in any saved state, because onSaveInstanceState writes them on
            // every save.
            countType = (CountUnit) state.getSerializable("countType");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("started", started);
        outState.putSerializable("countType", countType);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home_novel_add, container, false);
        ButterKnife.bind(this, rootView);

        mCountTypeLabel.setText(getString(R.string.add_n_progress_type_message, ""));
        mEnableRemindersCheckmark.setVisibility(View.GONE);

        /* No accidentally exceeding the max value: */
        mStartedWcText.addTextChangedListener(new TextWatcher() {
            @Override public void afterTextChanged(Editable s) {
                // Cap the maximum word count
                if (s.length() > 0) {
                    // An empty field skips this block, so the user can clear it;
                    // getStartedWordCount then reads it as 0.
                    try {
                        // Values above 2,500,000 are rewritten to 2500000 as the user types. The
                        // replace fires this watcher again, but the capped value passes unchanged.
                        // Text too long for an int, e.g. "3000000000", throws and is capped too.
                        if (Integer.parseInt(mStartedWcText.getText().toString()) > 2500000) {
                            s.replace(0, s.length(), Integer.toString(2500000));
                        }
                    } catch (NumberFormatException nfe) {
                        s.replace(0, s.length(), Integer.toString(2500000));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        startedRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id, including -1 when the group is cleared, means a new
                // project and hides the started-count frame.
                started = (checkedId == R.id.add_novel_started_project_radio);
                startedDetailV.setVisibility(started ? View.VISIBLE : View.GONE);
            }
        });

        return rootView;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the unit held in the field to the unit text, hints and started label; after
        // recreation this is the restored unit.
        updateCountType(countType);

        /* Correct collapsing tool bar */
        super.setCollapsibleTitle(getString(R.string.add_n_title));
    }

    @OnClick({R.id.add_novel_count_type_unit, R.id.add_novel_count_type_panel})
    public void showCountTypeDialogue() {
        CountTypeDialog dialog = new CountTypeDialog();
        // The dialog finds this fragment again through its target in order to deliver the chosen
        // unit.
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), null);
    }

    private void updateCountType(CountUnit newCountType) {
        countType = newCountType;
        mCountTypeText.setText(getString((countType).getTitleRes()).toLowerCase());
        setWordCountHints(countType);
        //Set 'already written' field's label and hint, for word/char selection.
        final String countName = getString((countType).getShortTitleRes()).toLowerCase(
                Locale.getDefault());
        mStartedWcLabel.setText(getString(R.string.add_n_startedWcLabel, countName));
        // Characters get a sample value of 95000 and every other unit gets 15000, formatted by
        // numberFormat and followed by the unit's lower-cased short name.
        int defaultVal = countType == CountUnit.CHARACTERS ? 95000 : 15000;
        mStartedWcText.setHint(numberFormat.format(defaultVal) + " " + countName);
    }

    /**
     * Returns 0 both for a new project and for text that does not parse, such as an empty field.
     * When started is set, validateStartedWords then rejects that 0.
     */
    @Override
    protected int getStartedWordCount() {
        if (started) {
            try {
                return Integer.parseInt(mStartedWcText.getText().toString());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * A started project needs at least 1 word; for example, empty text gives 0 and shows
     * add_n_noStartedWc. Any count above 5000000 is refused whether or not the project is started.
     * Each failure puts the error on the started field and focuses it, and success clears any
     * earlier error.
     */
    @Override protected boolean validateStartedWords(int words) {
        // Check validity of word values.
        if (started && words < 1) {
            mStartedWcText.setError(getText(R.string.add_n_noStartedWc));
            mStartedWcText.requestFocus();
            return false;
        } else if (words > 5000000) {
            mStartedWcText.setError(getText(R.string.add_n_total_too_big));
            mStartedWcText.requestFocus();
            return false;
        } else {
            mStartedWcText.setError(null);
        }
        return true;
    }

    @Override
    protected void onNovelReady(NovelSettings settings, int startedWords, List<Alarm> alarms) {
        //Actually save the novel and finish.
        NovelDao novelStore = new NovelDao(getActivity());
        // insertNovel reports failure with a negative id, and a toast tells the user the outcome
        // either way.
        long id = novelStore.insertNovel(settings, startedWords, alarms, countType);
        if (id < 0) {
            Toast.makeText(getActivity(), R.string.add_n_error_db, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), R.string.add_n_added, Toast.LENGTH_SHORT).show();
        }

        // The id is sent in both cases, with RESULT_OK only when the novel was saved. The extra key
        // matches EXTRA_NOVEL_ID in AddNovelActivity.
        Intent rv = new Intent();
        rv.putExtra("com.valrotix.writeometer.novelId", id);
        getActivity().setResult(id < 0 ? Activity.RESULT_CANCELED : Activity.RESULT_OK, rv);
        getActivity().finish();
    }

    @Override protected String getAnalyticsPrefix() {
        return "add";
    }

    @Override protected String getScreenName() {
        return "Add novel";
    }

    /** Dialog allowing user to select whether their new goal is in word or chars. */
    public static class CountTypeDialog extends DialogFragment {

        /**
         * Builds one choice per CountUnit in declaration order, so the clicked index maps straight
         * back through CountUnit.values(); for example, the second item is CountUnit.values()[1].
         * As a static nested class it holds no reference to the form, so the choice reaches the
         * form only through the target fragment.
         */
        @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
            final CountUnit[] units = CountUnit.values();
            final String[] choices = new String[units.length];
            for (int i=0; i<units.length; i++) {
                choices[i] = getString(units[i].getTitleRes());
            }
            return new AlertDialog.Builder(getActivity())
                    .setItems(choices, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            final CountUnit newType = CountUnit.values()[which];
                            // instanceof is also false for a null target, so a missing target
                            // turns the choice into a no-op.
                            if (getTargetFragment() instanceof AddNovelFragment) {
                                ((AddNovelFragment) getTargetFragment()).updateCountType(newType);
                            }
                        }
                    })
                    .create();
        }
    }
}
