/*
 * Static helpers for reading the app's version name, decoding a string resource with a key array,
 * formatting elapsed time as minutes and seconds, and building a language_country tag.
 */
package com.priravan.writeometer.typography;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.priravan.writeometer.R;

import java.util.Locale;

public final class Utils {
    public static String getVersionName(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to "?" when the package manager does not know the package name.
            return "?";
        }
    }

    // XORs the bytes of the string resource with the integer array resource.
    public static String xorDecodeResource(Context c) {
        final String text = c.getString(R.string.toolbox_style);
        final int[] keyValues = c.getResources().getIntArray(R.array.myArray);
        final byte[] key = new byte[keyValues.length];
        // Each int is cut to its low eight bits; the key needs at least as many entries as the
        // string has bytes.
        for (int i = 0; i < key.length; i++) key[i] = (byte) keyValues[i];
        final byte[] result = new byte[text.length()];
        final byte[] textBytes = text.getBytes();
        for (int i = 0, j = 0, l = textBytes.length; i < l; ) result[j] = (byte) (textBytes[i++] ^ key[j++]);
        return new String(result);
    }

    public static String formatDuration(final long millis) {
        // Integer division drops any part of a second; 125000 ms gives 125 s, printed as "02:05".
        final long seconds = millis / 1000;
        final long minutes = seconds / 60;
        final long secondsOfMinute = seconds % 60;
        // Minutes are not wrapped into hours, so 3723000 ms prints "62:03".
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, secondsOfMinute);
    }

    public static String getLocaleTag() {
        String language = Locale.getDefault().getLanguage();
        if (language.isEmpty()) {
            language = "en";
        }

        String country = Locale.getDefault().getCountry();
        if (country.isEmpty()) {
            country = "US";
        }
        // Each empty part falls back on its own: language fr with no country gives fr_US.
        return language + "_" + country;
    }
}
