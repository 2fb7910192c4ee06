/*
 * Shows a dialog that previews an app widget for one novel and lets the user switch between total
 * and daily progress. On OK it hands the novel and the chosen option bits to the hosting activity.
 * The novel id travels in the arguments bundle from newInstance, and the novel is reloaded in
 * onCreateDialog. Today's word count is queried only on first creation, then carried with the
 * option bits through saved state. The host activity must implement OnOptionsSelectedListener.
 */
package com.priravan.writeometer.appwidget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priravan.writeometer.R;
import com.priravan.writeometer.entry.EntryRepository;
import com.priravan.writeometer.novel.Novel;
import com.priravan.writeometer.novel.NovelDao;

public class ConfigDialogFragment extends DialogFragment {
    /**
     * Callback the host activity receives when the user confirms the dialog.
     */
    interface OnOptionsSelectedListener {
        void onOptionsSelected(Novel novel, int widgetOptions);
    }

    private Novel novel;
    /**
     * Bit 0 set means show total progress, and clear means daily. Because it starts at 0, the
     * daily view is the default.
     */
    private int widgetOptions = 0;
    /**
     * Cached in saved state so recreating the dialog does not repeat the entry query.
     */
    private int todayWordCount;
    private OnOptionsSelectedListener listener;

    static ConfigDialogFragment newInstance(long novelId) {
        ConfigDialogFragment fragment = new ConfigDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("novelId", novelId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException at attach time if the activity does not implement the
        // listener.
        listener = (OnOptionsSelectedListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment stops referring to the activity it was attached to.
        listener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        long novelId = args.getLong("novelId");
        NovelDao novelDao = new NovelDao(getActivity());
        // Must be loaded before createPreviewView, which reads the title and goals from it.
        novel = novelDao.getNovel(novelId);
        // On recreation both values come from the bundle written by onSaveInstanceState, keeping
        // the user's choice and avoiding a new query.
        if (savedInstanceState != null) {
            widgetOptions = savedInstanceState.getInt("widgetOptions");
            todayWordCount = savedInstanceState.getInt("todayWordCount");
        } else {
            EntryRepository entries = new EntryRepository(getActivity());
            todayWordCount = entries.getTodayWordCount(novelId);
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = createPreviewView(inflater);

        return new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Dialog)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The preview only sets or clears bit 0, so the value passed here is 0 or
                        // 1.
                        listener.onOptionsSelected(novel, widgetOptions);
                    }
                })
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("widgetOptions", widgetOptions);
        outState.putInt("todayWordCount", todayWordCount);
    }

    public View createPreviewView(LayoutInflater inflater) {
        // Inflated without a parent because the dialog builder attaches the view through setView.
        @SuppressLint("InflateParams")
        View v = inflater.inflate(R.layout.appwidget_config_preview, null, false);
        TextView titleView = v.findViewById(R.id.widget_title);
        titleView.setText(novel.getTitle());
        final ProgressBar progressBar = v.findViewById(R.id.widget_progress);
        final TextView wordsView = v.findViewById(R.id.widget_words);

        // Set click listener for radio buttons; bit 0 of the options selects the total display
        v.findViewById(R.id.widget_radio_total).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        widgetOptions |= 1;
                        updateTotalView(progressBar, wordsView);
                    }
                });
        v.findViewById(R.id.widget_radio_daily).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        widgetOptions &= ~1;
                        updateDailyView(progressBar, wordsView);
                    }
                });

        // Draws the view that matches the current option, so after recreation the preview agrees
        // with the restored selection.
        if ((widgetOptions & 1) != 0) {
            updateTotalView(progressBar, wordsView);
        } else {
            updateDailyView(progressBar, wordsView);
        }
        return v;
    }

    public void updateTotalView(ProgressBar progressBar, TextView wordsView) {
        // For example, a total goal of 50000 with 12000 words written shows "12000/50000" and a
        // bar about a quarter full.
        progressBar.setMax(novel.getTotalGoal());
        progressBar.setProgress(novel.getTotalCount());
        wordsView.setText(novel.getTotalCount() + "/" + novel.getTotalGoal());
    }

    public void updateDailyView(ProgressBar progressBar, TextView wordsView) {
        progressBar.setMax(novel.getDailyGoal());
        // Uses the cached daily count rather than a field of the novel, since the count comes from
        // the entry repository.
        progressBar.setProgress(todayWordCount);
        wordsView.setText(todayWordCount + "/" + novel.getDailyGoal());
    }
}
