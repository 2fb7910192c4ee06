// Stand-in for com.crashlytics.android.core.CrashlyticsCore (Crashlytics SDK): writes to android.util.Log.
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {
  public void setString(String key, String value) {
    Log.i("Crashlytics", key + " = " + value);
  }
}
