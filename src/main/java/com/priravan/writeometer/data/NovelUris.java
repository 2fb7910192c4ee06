/*
 * Builds the writeometer: URI that identifies a novel by its numeric id.
 */
package com.priravan.writeometer.data;

import android.net.Uri;

public class NovelUris {

    public static Uri novelUri(long novelId) {
        return Uri.parse("writeometer:novel?id=" + novelId);
    }
}
