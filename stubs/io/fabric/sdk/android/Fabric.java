// Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK): starts nothing, logs to android.util.Log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
  public static Fabric with(Context context, Kit... kits) {
    Log.i("Fabric", "started with " + kits.length + " kit(s)");
    return new Fabric();
  }
}
