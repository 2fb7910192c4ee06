/*
 * Edits an existing novel with the form from AbstractNovelFragment. onCreate loads the novel and
 * its alarms by the ID in the arguments. onViewCreated hides the count-type choice, shows the
 * fixed unit and lets the alarms checkbox show or hide the reminders. The overridden hooks feed
 * the form: the stored novel, copies of the stored alarms, the current total as the starting count
 * and a deadline check. onNovelReady writes the edits through NovelDao and closes the activity.
 * handleBackPressed compares the form with the stored values and asks whether to save before
 * leaving.
 */
package com.priravan.writeometer.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.priravan.writeometer.R;
import com.priravan.writeometer.alarm.Alarm;
import com.priravan.writeometer.alarm.AlarmDao;
import com.priravan.writeometer.novel.CountUnit;
import com.priravan.writeometer.novel.Novel;
import com.priravan.writeometer.novel.NovelDao;
import com.priravan.writeometer.novel.NovelSettings;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public class UpdateNovelFragment extends AbstractNovelFragment {


    @Bind(R.id.add_novel_alarms_on)
    CheckBox mAlarmsOnChBox;

    @Bind(R.id.add_novel_count_type_label)
    TextView mCountTypeTv;

    @Bind(R.id.add_novel_count_type_unit)
    View mCountTypeUnitTv;

    @Bind(R.id.add_novel_radio_group)
    View mFieldToHide;

    private Novel novel;
    private NovelDao novelStore;
    private List<Alarm> storedAlarms;
    private boolean discardChanges = false;


    /**
     * The ID travels in the arguments Bundle under "novelId", so it is still there when the
     * fragment is recreated.
     */
    public static UpdateNovelFragment newInstance(long novelId){
        Bundle b = new Bundle();
        b.putLong("novelId", novelId);
        UpdateNovelFragment frag = new UpdateNovelFragment();
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        novelStore = new NovelDao(getActivity());
        AlarmDao alarmStore = new AlarmDao(getActivity());
        // Without the argument the ID is -1; the novel loaded here is used by every hook below.
        long novelId = getArguments().getLong("novelId", -1);
        novel = novelStore.getNovel(novelId);
        // Kept unchanged as the baseline for hasChanges and as the old alarms passed to
        // updateNovel.
        storedAlarms = alarmStore.findByNovel(novel.getId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.home_novel_add, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //set title using the setter in the superclass
        super.setCollapsibleTitle(getString(R.string.edit_n_title));

        // The count unit cannot change while editing, so its chooser is hidden, and buildNovel
        // forces the stored unit.
        mFieldToHide.setVisibility(View.GONE);
        mCountTypeUnitTv.setVisibility(View.GONE);

        CountUnit unit =  novel.getCountUnit();
        // toLowerCase uses the default locale.
        String unitTitle = getString(unit.getTitleRes()).toLowerCase();
        mCountTypeTv.setText(getString(R.string.add_n_progress_type_message, unitTitle));

        setWordCountHints(unit);

        boolean alarmsOn = novel.isAlarmsOn();
        mAlarmsOnChBox.setChecked(alarmsOn);
        setRemindersVisible(alarmsOn);
        mAlarmsOnChBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                setRemindersVisible(checked);
                // Only changes made while the user is pressing the box are tracked, not ones set
                // from code.
                if(mAlarmsOnChBox.isPressed()){
                    String action = checked ? "activate" : "deactivate";
                    trackEvent(new HitBuilders.EventBuilder("alarms", action).setLabel(getAnalyticsPrefix()));
                }
            }
        });
    }

    @Override
    protected ArrayList<Alarm> createDefaultAlarms() {
        ArrayList<Alarm> list = new ArrayList<>();
        // Builds a fresh list of new Alarm objects, so adding or removing alarms in the form
        // leaves storedAlarms intact for comparison.
        for(Alarm alarm : storedAlarms){
            list.add(new Alarm(alarm));
        }
        return list;
    }

    @Override
    protected Novel getInitialNovel() {
        return novel;
    }

    @Override
    protected int getStartedWordCount() {
        // The starting count is the novel's current total rather than zero.
        return novel.getTotalCount();
    }

    @Override
    protected boolean validateDeadline(LocalDate deadline) {
        // A deadline equal to the novel's stored deadline passes without the superclass check.
        // Only a different value is validated.
        if(!novel.getDeadline().equals(deadline)){
            return super.validateDeadline(deadline);
        }
        return true;
    }

    @Override
    protected void onNovelReady(NovelSettings settings, int startedWith, List<Alarm> alarms) {
        // Both the stored alarms and the form's alarms are passed, along with the new settings.
        novelStore.updateNovel(novel, storedAlarms, settings, alarms);

        //finish parent activity
        getActivity().finish();
    }

    /**
     * Returns true when the save prompt was shown and false when nothing changed. Answering No sets
     * discardChanges before going back, so a later call finds no changes and returns false instead
     * of prompting again.
     */
    public boolean handleBackPressed() {
        // Returning true tells the caller that Back was handled by showing the dialog. Yes saves
        // through saveNovel, and No marks the changes discarded and repeats Back, which then
        // returns false.
        if(hasChanges()){
            /**
             * Something changed, so ask user if it's feasible to save it
             */
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.edit_n_save_dialog)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            saveNovel();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            discardChanges = true;
                            getActivity().onBackPressed();
                        }
                    }).show();
        }else{
            /**
             * No changes made, close
             */
            return false;
        }

        return true;
    }

    /**
     * Checks whether form values are different from original values
     */
    private boolean hasChanges(){
        // After No was chosen, the form always counts as unchanged, so the repeated Back closes
        // the screen.
        if(discardChanges) return false;

        Pair<NovelSettings, Integer> novelPair = buildNovel();
        // A null from buildNovel counts as no change, so Back leaves without prompting.
        if(novelPair == null) return false;

        NovelSettings formSettings = novelPair.first.withAlarmsOn(mAlarmsOnChBox.isChecked());
        if(!formSettings.equals(novel.getSettings())){
            return true;
        }

        //compare alarms
        if(!getAlarms().equals(storedAlarms)){
            return true;
        }

        return false;
    }

    @Override
    protected Pair<NovelSettings, Integer> buildNovel() {
        Pair<NovelSettings, Integer> pair = super.buildNovel();
        if(pair == null) return null;
        // The count unit always comes from the stored novel and the alarms flag from the checkbox,
        // whatever the superclass built.
        NovelSettings settings = pair.first.toBuilder()
                .setCountUnit(novel.getCountUnit())
                .setAlarmsOn(mAlarmsOnChBox.isChecked())
                .build();
        return new Pair<>(settings, pair.second);
    }

    @Override
    protected String getAnalyticsPrefix() {
        return "update";
    }

    @Override
    protected String getScreenName() {
        return "Update novel";
    }
}
