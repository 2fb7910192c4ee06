/*
 * Activity with no behavior beyond what TrackedActivity provides.
 */
package com.priravan.writeometer.data;

import com.priravan.writeometer.TrackedActivity;

public class PreSyncActivity extends TrackedActivity {
}
