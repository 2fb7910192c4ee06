/*
 * Base fragment that reports screen views and events to the app-wide Analytics tracker and to the
 * Crashlytics log, as TrackedActivity does, and keeps a typed reference to its host activity while
 * attached. The started flag, exposed as isReadyForData, is true only between onStart and onStop.
 */
package com.priravan.writeometer;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

/**
 * A wrapper that integrates fragments with Google Analytics.
 */
public class TrackedFragment extends Fragment {
    private TrackedActivity host;
    private boolean started;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires every host to be a TrackedActivity; attaching to any other activity
        // fails with a ClassCastException.
        this.host = (TrackedActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach getHostActivity returns null, so setActionBarTitle may only be called while
        // the fragment is attached.
        this.host = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;

        String screenName = getScreenName();
        // Only subclasses that override getScreenName with a non-null name send a screen view on
        // each start.
        if (screenName != null) trackScreen(screenName);
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
    }

    public final boolean isReadyForData() {
        return started;
    }

    protected void trackScreen(String screenName) {
        Tracker tracker = WomApp.getInstance().getTracker();

        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        Crashlytics.log(screenName);
    }

    public void trackEvent(HitBuilders.EventBuilder event) {
        Tracker tracker = WomApp.getInstance().getTracker();

        Map<String, String> params = event.build();
        tracker.send(params);

        Crashlytics.log("event: " + params.get("&ec") + " - " + params.get("&ea") + " - " +
                    params.get("&el"));
    }

    protected void setActionBarTitle(CharSequence text) {
        ActionBar actionBar = getHostActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(text);
        }
    }

    public TrackedActivity getHostActivity() {
        return host;
    }

    protected String getScreenName() {
        return null;
    }
}
