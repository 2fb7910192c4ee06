/*
 * Runs a countdown in a retained fragment and reports each one-second tick and the finish to the
 * attached CounterCallback. The starting length comes from saved state, else from the "millis"
 * argument, else 25 minutes. The expected end time is written to the "Userdata" preferences on
 * create and removed on destroy. Because the instance is retained, the timer keeps running across
 * activity recreation while onAttach and onDetach swap the listener.
 */
package com.priravan.writeometer.timer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;

public class CounterFragment extends Fragment {

    /**
     * Null between onDetach and the next onAttach; both timer callbacks check it, so ticks in that
     * gap are dropped rather than crashing.
     */
    private CounterCallback listener;
    private CountDownTimer timer;
    private long remainingMillis;
    private SharedPreferences prefs;

    public static CounterFragment newInstance(long millis) {
        CounterFragment result = new CounterFragment();
        Bundle args = new Bundle();
        args.putLong("millis", millis);
        result.setArguments(args);
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement CounterCallback, or attaching throws ClassCastException.
        listener = (CounterCallback) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        // 25*60*1000 = 1,500,000 ms, used when neither saved state nor the arguments hold a value.
        long timerMillis = 25*60*1000;
        if (savedInstanceState != null) {
            timerMillis = savedInstanceState.getLong("millisMissing", timerMillis);
        } else {
            timerMillis = getArguments().getLong("millis", timerMillis);
        }

        timer = new CountDownTimer(timerMillis, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (listener != null) {
                    listener.onTimerTick(millisUntilFinished);
                }
                // Recorded even with no listener, so onSaveInstanceState can persist it; it stays
                // 0 until the first tick.
                remainingMillis = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onTimerFinished();
                }
            }
        };
        timer.start();

        prefs = getActivity().getSharedPreferences("Userdata", Context.MODE_PRIVATE);
        // Derived from timerMillis, so after a restore it is now plus the remaining time, not the
        // full length.
        prefs.edit().putLong("timerEnd", System.currentTimeMillis() + timerMillis).apply();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("millisMissing", remainingMillis);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        prefs.edit().remove("timerEnd").apply();
    }

    interface CounterCallback {

        void onTimerTick(long millisUntilFinished);

        void onTimerFinished();
    }
}
