/*
 * Shows the screen before the timer starts: the selected novel's title, the configured pomodoro
 * length, an optional snooze button and a spinner of affordable gifts. startTimer launches
 * TimerActivity with the chosen novel id and gift id. Gifts come from GiftLoader through the
 * LoaderManager, and the loader reloads when it receives a GiftsChangedEvent. The fragment listens
 * for NovelSelectedEvent only while resumed. The host activity must implement TimerHost and is
 * held only between onAttach and onDetach.
 */
package com.priravan.writeometer.timer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.priravan.writeometer.DrawerActivity;
import com.priravan.writeometer.R;
import com.priravan.writeometer.TrackedFragment;
import com.priravan.writeometer.DrawerScreen;
import com.priravan.writeometer.alarm.SnoozeService;
import com.priravan.writeometer.gift.Gift;
import com.priravan.writeometer.gift.GiftRepository;
import com.priravan.writeometer.novel.Novel;
import com.priravan.writeometer.typography.EventBusLoader;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TimerFragment extends TrackedFragment implements LoaderManager.LoaderCallbacks<List<Gift>> {
    @Bind(R.id.timer) TextView mTimerV;
    @Bind(R.id.timerSpinner) Spinner mSpinner;
    @Bind(R.id.timerTitle) TextView mTitle;
    @Bind(R.id.timerSubtitle) View mSubtitle;
    @Bind(R.id.timerButtonSnooze) View mSnooze;

    /**
     * Set in onAttach and cleared in onDetach. It is read in onResume and in the click handlers.
     */
    private TimerHost mHost;
    /**
     * The same "Userdata" preferences file that GiftLoader reads.
     */
    private SharedPreferences mPrefs;

    public interface TimerHost extends com.priravan.writeometer.NavigationHost {
        Novel getNovel();
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement TimerHost fails here with a ClassCastException.
        mHost = (TimerHost) activity;
    }

    @Override public void onDetach() {
        super.onDetach();
        mHost = null;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefs = getActivity().getSharedPreferences("Userdata", Context.MODE_PRIVATE);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.timer_frag, container, false);
        ButterKnife.bind(this, v);

        Toolbar toolbar = v.findViewById(R.id.toolbar);
        getHostActivity().setupToolbar(toolbar);
        // Arguments are optional. The snooze button appears only when "show_snooze" is true, and
        // it is set up after binding because it uses mSnooze.
        if(getArguments() != null && getArguments().getBoolean("show_snooze")) {
            showSnoozeButton();
        }

        return v;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader with id 0 across recreation and delivers its last
        // result again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override public void onResume() {
        super.onResume();
        // Paired with unregister in onPause, so NovelSelectedEvent updates the title only while
        // the fragment is resumed.
        EventBus.getDefault().register(this);

        final Novel novel = mHost.getNovel();
        mTitle.setText(novel != null? novel.getTitle() : null);

        // Defaults to 25 minutes when the preference is unset; for example, a stored value of 30
        // shows "30:00".
        int pomodoroDuration = mPrefs.getInt("pomodoroDuration", 25);
        mTimerV.setText(String.format("%d:00", pomodoroDuration));
    }

    @Override public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /*
    Occurs when the user has selected a novel from their novel list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNovelSelected(DrawerActivity.NovelSelectedEvent event) {
        mTitle.setText(event.novel.getTitle());
    }

    // region Gifts
    @Override public Loader<List<Gift>> onCreateLoader(int id, Bundle args) {
        return new GiftLoader(getActivity());
    }

    @Override public void onLoaderReset(Loader<List<Gift>> loader) {}

    @Override public void onLoadFinished(Loader<List<Gift>> loader, List<Gift> data) {
        showGifts(data);
    }

    private void showGifts(List<Gift> gifts) {
        // GiftLoader always puts a header at index 0, so a size above 1 means at least one real
        // gift. With only the header, the spinner and subtitle are hidden.
        if(gifts.size() > 1) {
            mSpinner.setVisibility(View.VISIBLE);
            mSubtitle.setVisibility(View.VISIBLE);

            GiftSpinnerAdapter adapter = new GiftSpinnerAdapter(gifts);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinner.setAdapter(adapter);
            mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the header, so only choosing a real gift is tracked.
                    if(position > 0) {
                        TimerFragment.this.trackEvent(new HitBuilders.EventBuilder("timer", "gift selected"));
                    }
                }

                @Override public void onNothingSelected(AdapterView<?> parent) {}
            });
        } else {
            mSpinner.setVisibility(View.GONE);
            mSubtitle.setVisibility(View.GONE);
        }
    }
    // endregion

    @OnClick(R.id.timerButtonStart) void startTimer() {
        // GiftSpinnerAdapter maps positions to gift ids, so the header row yields -1 and that id
        // is passed on.
        long currentGiftId = mSpinner.getSelectedItemId();
        TimerActivity.startTimer(getActivity(), mHost.getSelectedNovelId(), currentGiftId);
    }

    /**
     * Show the snooze button and add a listener to it. Should be called in onCreateView after the UI was created.
     */
    private void showSnoozeButton() {
        mSnooze.setVisibility(View.VISIBLE);
        mSnooze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Schedule alarm
                long snoozeTime = SnoozeService.getNextSnoozeTime(getActivity());
                SnoozeService.scheduleAlarm(getActivity(), mHost.getSelectedNovelId(), snoozeTime);
                // Notify user of snooze
                String snoozeText = org.joda.time.format.DateTimeFormat.shortTime().print(snoozeTime);
                String message = getString(R.string.timer_snooze_toast) + snoozeText;
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                // Go back to home screen
                mHost.navigate(DrawerScreen.HOME);
            }
        });
    }

    @Override protected String getScreenName() {
        return "pre-Timer";
    }

    /**
     * Row 0 is drawn as a grey header. Item ids are gift ids, which lets getSelectedItemId return
     * the chosen gift.
     */
    private class GiftSpinnerAdapter extends ArrayAdapter<Gift> {
        public GiftSpinnerAdapter(List<Gift> data) {
            super(getActivity(), android.R.layout.simple_spinner_item, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rootV = super.getView(position, convertView, parent);
            bindSpinnerItem(position, rootV);
            return rootV;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View rootV = super.getDropDownView(position, convertView, parent);
            bindSpinnerItem(position, rootV);
            return rootV;
        }

        @Override public long getItemId(int position) {
            return getItem(position).getId();
        }

        /**
         * The row is cast to TextView, as the platform spinner item layouts used here are
         * TextViews. Other rows show the name with a pluralised cost, e.g. a cost of 2 uses the
         * guava plural for 2.
         */
        private void bindSpinnerItem(int position, View view) {
            TextView textView = (TextView) view;
            if(position == 0) {
                textView.setTextColor(0xff888888);
                textView.setText(R.string.timer_spinner_header);
                return;
            }

            Gift item = getItem(position);
            int cost = item.getCost();
            textView.setText(item.getName() + " (" + getContext().getResources().getQuantityString(R.plurals.guava, cost, cost) + ")");
        }
    }

    public static class GiftLoader extends EventBusLoader {
        private SharedPreferences mPrefs;

        GiftLoader(Context context) {
            super(context);
            mPrefs = context.getSharedPreferences("Userdata", Context.MODE_PRIVATE);
        }

        /**
         * Marks the loaded gifts stale so the loader loads them again.
         */
        @Subscribe(threadMode = ThreadMode.MAIN) public void onGiftsUpdate(GiftRepository.GiftsChangedEvent event) {
            onContentChanged();
        }

        @Override protected Object loadData() {
            return loadGifts();
        }

        protected List<Gift> loadGifts() {
            // The budget passed to getAffordable is the stored count plus one, e.g. 3 stored gives
            // 4.
            int guavas = mPrefs.getInt("numPomodorosAvailable", 0) + 1;
            List<Gift> gifts = new GiftRepository(getContext()).getAffordable(guavas);

            // The header has id -1 and goes in at index 0, the row the adapter and listeners treat
            // as "no gift". The list from getAffordable must accept insertion.
            final Gift header = Gift.create(-1L, getContext().getString(R.string.timer_spinner_header), 9999, true);
            gifts.add(0, header);

            return gifts;
        }
    }
}
