package com.priravan.writeometer.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CsvFormatter {

    /**
     * Creates a CSV line of the values in pValues, separated by commas and ending with a newline.
     * Values holding a comma, a line break or a null character, or starting with a quote, are
     * quoted, leaving out control characters and quotes.
     *
     * @param pValues    Array with Values to format
     * @return Formatted String
     */
    public static String toCsvLine(JSONArray pValues) {
        final StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < pValues.length(); i++) {
            if (i > 0) {
                buffer.append(',');
            }

            final Object o = pValues.opt(i);

            if (o == null) {
                continue;
            }

            final String value = o.toString();
            if (value.length() > 0
                    && (value.indexOf(',') >= 0 ||
                    value.indexOf('\n') >= 0 ||
                    value.indexOf('\r') >= 0 ||
                    value.indexOf('\u0000') >= 0 ||
                    value.charAt(0) == '"')) {
                buffer.append('"');

                for (int j = 0, N = value.length(); j < N; j++) {
                    final char c = value.charAt(j);
                    // skip control characters and quotes
                    if (c >= 32 && c != '"') {
                        buffer.append(c);
                    }
                }

                buffer.append('"');
            } else {
                buffer.append(value);
            }
        }
        buffer.append('\n');

        return buffer.toString();
    }

    /**
     * Creates one CSV line per object with its values for the given headers, or null without headers.
     */
    public static String toCsv(JSONArray pHeaders, JSONArray pObjects) throws JSONException {
        if (pHeaders == null || pHeaders.length() == 0) {
            return null;
        }

        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < pObjects.length(); i++) {
            JSONObject obj = pObjects.optJSONObject(i);
            if (obj != null) {
                JSONArray oline = obj.toJSONArray(pHeaders);
                buffer.append(toCsvLine(oline));
            }
        }
        return buffer.toString();
    }

}
