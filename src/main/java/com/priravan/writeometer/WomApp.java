/*
 * Publishes the application object through a static instance and sets up process-wide libraries
 * once at startup. These are Joda time zone data, the default EventBus with the subscriber index
 * and all of its logging, exception events and rethrowing turned off, the default font, and crash
 * reporting tagged with the locale. The analytics Tracker is built on the first getTracker call
 * and reused after that.
 */
package com.priravan.writeometer;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import com.priravan.writeometer.typography.Utils;

import io.fabric.sdk.android.Fabric;

import org.greenrobot.eventbus.EventBus;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class WomApp extends Application {

  public static WomApp getInstance() {
    return instance;
  }

  private static WomApp instance;
  private Tracker tracker;

  public WomApp() {
    // The instance is set in the constructor, so getInstance is non-null from the moment the
    // Application object exists, even before onCreate.
    instance = this;
  }

  @Override public void onCreate() {
    super.onCreate();

    net.danlew.android.joda.JodaTimeAndroid.init(this);

    // installDefaultEventBus throws if a default bus already exists, so this has to run before any
    // EventBus.getDefault call.
    EventBus.builder()
        .addIndex(new WomEventBusIndex())
        .logSubscriberExceptions(false)
        .logNoSubscriberMessages(false)
        .sendSubscriberExceptionEvent(false)
        .sendNoSubscriberEvent(false)
        .throwSubscriberException(false)
        .installDefaultEventBus();

    CalligraphyConfig.initDefault(
        new CalligraphyConfig.Builder()
            .setDefaultFontPath("fonts/AvenirLTStd-Book.otf")
            .setFontAttrId(R.attr.fontPath)
            .build()
    );

    Fabric.with(this, new Crashlytics());
    Crashlytics.getInstance().core.setString("lang", Utils.getLocaleTag());
  }

  public Tracker getTracker() {
    // The tracker is created on the first call and the same one is returned afterwards.
    if (tracker == null) {
      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
      analytics.setDryRun(false);
      tracker = analytics.newTracker(R.xml.app_tracker);
    }
    return tracker;
  }
}
