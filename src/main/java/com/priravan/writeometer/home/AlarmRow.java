/*
 * Table row that shows and edits one Alarm in place: its time, seven weekday check boxes, an
 * on/off icon and a remove control. bindAlarm inflates the row, binds the views and wires every
 * listener, and it must run before setAlarmTime, which relies on the bound time text. Weekday and
 * on/off changes are written straight into the bound Alarm. Taps on the time or the remove control
 * go to the AlarmRowListener, which handles time picking and removal.
 */
package com.priravan.writeometer.home;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.priravan.writeometer.R;
import com.priravan.writeometer.alarm.Alarm;

import org.joda.time.LocalTime;

public class AlarmRow extends TableRow {

    @Bind(R.id.alarmTime) TextView mAlarmTimeTv;
    @Bind(R.id.alarmRemove) View mRemoveAlarmIcon;
    @Bind(R.id.alarmIcon) ImageView mAlarmOnIcon;

    private Alarm alarm;
    protected final org.joda.time.format.DateTimeFormatter timeFormatter = org.joda.time.format.DateTimeFormat.shortTime();
    /**
     * Check-box ids in bit order: index i pairs with bit 1 << i of the weekday mask.
     */
    final private static int weekdayCheckIds[] = {
            R.id.checkMonday, R.id.checkTuesday, R.id.checkWednesday,
            R.id.checkThursday, R.id.checkFriday, R.id.checkSaturday, R.id.checkSunday
    };
    private int onColor;
    private int offColor;
    private AlarmRowListener listener;

    interface AlarmRowListener {
        void onTimeClicked(AlarmRow row);

        void onRemoveClicked(AlarmRow row);
    }

    public AlarmRow(Context context) {
        super(context);
    }

    public void bindAlarm(final Alarm newAlarm, AlarmRowListener listener) {
        this.alarm = newAlarm;
        this.listener = listener;

        offColor = ContextCompat.getColor(getContext(), R.color.gray_lighter);
        onColor = ContextCompat.getColor(getContext(), R.color.gray_dark);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.home_alarm_row, this, true);
        ButterKnife.bind(this);

        mAlarmTimeTv.setText(timeFormatter.print(newAlarm.getTime()));
        mAlarmTimeTv.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                AlarmRow.this.listener.onTimeClicked(AlarmRow.this);
            }
        });

        mRemoveAlarmIcon.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                AlarmRow.this.listener.onRemoveClicked(AlarmRow.this);
            }
        });

        // One bit per weekday, Monday first
        int weekdays = newAlarm.getWeekdays();
        final CheckBox[] boxes = new CheckBox[7];
        // For example, a mask of 5 (binary 101) checks boxes 0 and 2, Monday and Wednesday, and
        // leaves the rest unchecked.
        for (int i = 0; i < 7; i++) {
            final int dayIndex = i;
            boxes[i] = (CheckBox) findViewById(weekdayCheckIds[i]);
            // Every row inflates the same check-box ids, so saving state by id would mix rows up;
            // the checked state comes from the Alarm instead.
            boxes[i].setSaveEnabled(false);
            int day = 1 << i;
            boolean enabled = ((day & weekdays) != 0);
            // setChecked runs before the listener is attached, so loading the initial state does
            // not write back into the Alarm.
            boxes[i].setChecked(enabled);
            updateDayColor(boxes[i], enabled);
            boxes[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateDayColor(buttonView, isChecked);
                    // The current mask is read from the Alarm on each change, so edits build on
                    // each other. Starting from 5, checking Tuesday (bit 1) gives 7, and then
                    // unchecking Monday gives 6.
                    int weekdayBitmask = alarm.getWeekdays();
                    if (isChecked) {
                        weekdayBitmask |= (1 << dayIndex);
                    } else {
                        weekdayBitmask &= (~(1 << dayIndex));
                    }
                    alarm.setWeekdays(weekdayBitmask);
                }
            });
        }

        mAlarmOnIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon's tag holds the current on/off state; updateAlarmIcon sets it at the
                // end of bindAlarm, before any tap can arrive.
                boolean wasOn = (Boolean) mAlarmOnIcon.getTag();
                boolean newOn = !wasOn;
                updateAlarmIcon(mAlarmOnIcon, newOn);
                // Turning an alarm off disables its day boxes and time text but keeps its weekday
                // mask unchanged.
                setDaysEnabled(boxes, newOn);
                alarm.setEnabled(newOn);
            }
        });

        setDaysEnabled(boxes, newAlarm.isEnabled());
        updateAlarmIcon(mAlarmOnIcon, newAlarm.isEnabled());
    }

    private void updateAlarmIcon(ImageView view, boolean newState) {
        view.setTag(newState);
        view.setImageResource(newState ? R.drawable.avatar_alarm_on :
                R.drawable.avatar_alarm_off);
        mAlarmTimeTv.setTextColor(newState ? onColor : offColor);
    }

    private void setDaysEnabled(CheckBox[] dayIcons, boolean newState) {
        for (CheckBox dayIcon : dayIcons) {
            dayIcon.setEnabled(newState);
        }
        mAlarmTimeTv.setEnabled(newState);
    }

    public Alarm getAlarm() {
        return alarm;
    }

    /**
     * The hour and minute go to both the displayed time and the Alarm, with seconds fixed at 0.
     */
    public void setAlarmTime(int hour, int min) {
        LocalTime time = new LocalTime(hour, min, 0);
        mAlarmTimeTv.setText(timeFormatter.print(time));
        alarm.setTime(hour, min);
    }

    private void updateDayColor(CompoundButton box, boolean isChecked) {
        box.setTextColor(isChecked ? onColor : offColor);
    }

}
