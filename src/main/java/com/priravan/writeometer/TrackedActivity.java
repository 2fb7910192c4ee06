/*
 * Base activity that sends Google Analytics screen views and events through the app-wide tracker,
 * repeats each hit as a Crashlytics log line, and wraps its context with Calligraphy. Subclasses
 * turn on screen tracking by overriding getScreenName. Callers can poll the started and resumed
 * flags, which the lifecycle callbacks keep current.
 */
package com.priravan.writeometer;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * A wrapper that integrates activities with Google Analytics and adds Calligraphy context
 * wrapping.
 */
public class TrackedActivity extends AppCompatActivity {
    private boolean started = false;
    private boolean resumed = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context lets Calligraphy substitute fonts when this activity's layouts are
        // inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;

        String screenName = getScreenName();
        // A screen view is sent on every start, including returns from the background, but only
        // when a subclass supplies a non-null name.
        if (screenName != null) trackScreen(screenName);
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    public final boolean isStarted() {
        return started;
    }

    public final boolean isActivityResumed() {
      return resumed;
    }

    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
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

        // The &ec, &ea and &el keys are the Analytics hit parameters for event category, action
        // and label; any the builder did not set appear as null in the log.
        Crashlytics.log("event: " + params.get("&ec") + " - " + params.get("&ea") + " - " +
                params.get("&el"));
    }

    protected String getScreenName() {
        return null;
    }
}
