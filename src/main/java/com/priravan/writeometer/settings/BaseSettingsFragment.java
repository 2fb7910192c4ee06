package com.priravan.writeometer.settings;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.Tracker;
import com.priravan.writeometer.R;
import com.priravan.writeometer.TrackedActivity;
import com.priravan.writeometer.WomApp;

/**
 * Base for settings screens. It puts a toolbar above the list and reports a screen view in onStart()
 * when the subclass names a screen.
 */
public abstract class BaseSettingsFragment extends PreferenceFragmentCompat {
  @Override
  public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the toolbar as the layout's header
    LinearLayout content = (LinearLayout) container.getParent();
    // attachToRoot is false so the view can be added at a chosen index. The host activity must be
    // a TrackedActivity, or the cast below throws ClassCastException.
    Toolbar toolbar = (Toolbar) inflater.inflate(R.layout.toolbar, content, false);
    ((TrackedActivity) getActivity()).setSupportActionBar(toolbar);
    // Index 0 puts the toolbar before the existing children, that is, above the list.
    content.addView(toolbar, 0);

    // Inflate the RecyclerView ourselves instead of calling super
    RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.preference_recyclerview,
        container, false);
    recyclerView.setLayoutManager(onCreateLayoutManager());

    return recyclerView;
  }

  @Override
  public void onStart() {
    super.onStart();

    String screenName = getAnalyticsScreenName();
    // Subclasses that keep the null default send no screen view.
    if (screenName != null) {
      trackScreen(screenName);
    }
  }

  protected void trackScreen(String name) {
    // Send a screen view to Google Analytics.
    Tracker tracker = WomApp.getInstance().getTracker();
    tracker.setScreenName(name);
    tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

    // Also log to Crashlytics
    com.crashlytics.android.Crashlytics.log(name);
  }

  /**
   * Override to return a screen name. Null turns off screen tracking.
   */
  protected String getAnalyticsScreenName() {
    return null;
  }
}
