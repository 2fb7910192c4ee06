// Stand-in for com.crashlytics.android.Crashlytics (Crashlytics crash-reporting kit): writes to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
  private static final String TAG = "Crashlytics";
  private static Crashlytics instance;

  public final CrashlyticsCore core = new CrashlyticsCore();

  public Crashlytics() {
    instance = this;
  }

  public static Crashlytics getInstance() {
    return instance;
  }

  public static void log(String msg) {
    Log.i(TAG, msg);
  }

  /**
   * Only logs here; the real Crashlytics records the throwable as a non-fatal issue.
   */
  public static void logException(Throwable throwable) {
    Log.e(TAG, "exception", throwable);
  }

  public static void setUserIdentifier(String identifier) {
    Log.i(TAG, "user " + identifier);
  }
}
