/*
 * Turns a novel's entries into a CSV file in the external cache directory and offers it through a
 * share chooser. Each entry becomes a JSON object keyed by the header names and carrying a running
 * word total. CsvFormatter then renders the header row plus one line per object. Building, file
 * creation, writing and sharing run in that order. A failure at creation or writing logs, reports
 * to Crashlytics, shows a toast and skips the later steps.
 */
package com.priravan.writeometer.data;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.priravan.writeometer.R;
import com.priravan.writeometer.entry.Entry;
import com.priravan.writeometer.typography.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CsvExporter {

    private static final String TAG = "e";
    /**
     * Locale-dependent short formats, used only for the date and time columns of the export.
     */
    private final org.joda.time.format.DateTimeFormatter mTimeFormatter = org.joda.time.format.DateTimeFormat.shortTime();
    private final org.joda.time.format.DateTimeFormatter mDateFormatter = org.joda.time.format.DateTimeFormat.shortDate();
    private final Context mContext;
    private final String mNovelTitle;

    public CsvExporter(Context context, String novelTitle) {
        mContext = context;
        mNovelTitle = novelTitle;
    }

    /**
     * Writes the entries to a CSV file and offers to share it.
     */
    public void exportEntries(List<Entry> entries) {
        // An empty list is a caller error; EntryExportingService checks for it before calling.
        if (entries.isEmpty()) {
            throw new IllegalArgumentException("entries is empty");
        }
        // The CSV is built in memory before any file exists, so a formatting failure leaves no
        // file behind.
        final String csv = buildCsv(buildEntriesArray(entries));
        final File file = createExportFile();
        // createExportFile has already logged the failure and shown a toast, so nothing more is
        // reported here.
        if (file == null) {
            return;
        }
        // Sharing happens only once the whole CSV has been written.
        if (writeToFile(file, csv)) {
            shareFile(file);
        }
    }

    private JSONArray buildEntriesArray(List<Entry> entries) {
        final JSONArray jsonEntries = new JSONArray();
        // Running total in list order: word counts 500, 300 and 200 give totals 500, 800 and 1000,
        // so the caller's ordering decides this column.
        int total = 0;
        for (Entry entry : entries) {
            total += entry.getWordCount();
            jsonEntries.put(buildEntryObject(entry, total));
        }
        return jsonEntries;
    }

    private String buildCsv(JSONArray entries) {
        final JSONArray headers = csvHeaders();
        try {
            // The header line comes first, then the rows; toCsv reads each row's values in the
            // order of the same header array, so the columns line up.
            return CsvFormatter.toCsvLine(headers)
                    + CsvFormatter.toCsv(headers, entries);
        } catch (JSONException e) {
            // JSONException is rethrown unchecked so callers need not handle it.
            throw new RuntimeException(e);
        }
    }

    private File createExportFile() {
        try {
            return buildExportFile();
        } catch (IOException e) {
            Logger.error(TAG, "create file", e);
            Crashlytics.logException(e);
            Toast.makeText(mContext, "Could not create file", Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    private File buildExportFile() throws IOException {
        // A second-resolution timestamp from the current local time keeps names distinct across
        // exports made in different seconds. Two exports within the same second share a name, and
        // the later write overwrites the file.
        final String suffix = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd_HHmmss").print(new org.joda.time.DateTime());
        final File outdir = mContext.getExternalCacheDir();
        return new File(outdir, "wom_log_" + suffix + ".csv");
    }

    private boolean writeToFile(File outputFile, String csv) {
        boolean rv = true;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outputFile);
            // getBytes encodes with the platform default charset.
            out.write(csv.getBytes());
        } catch (IOException e) {
            Logger.error(TAG, "writeLogToFile", e);
            Crashlytics.logException(e);
            Toast.makeText(mContext, "Could not write file", Toast.LENGTH_SHORT).show();
            rv = false;
        } finally {
            // Closing is attempted even after a failed write; a close failure is ignored and does
            // not change the result.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
        return rv;
    }

    private void shareFile(File output) {
        final Intent intent = createShareIntent(output);
        // Checks that some app can receive a text/csv send before the chooser is shown.
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            final Intent intentChooser = Intent.createChooser(intent,
                    mContext.getString(R.string.entry_export_csv_intent_question));
            // Needed because the context may be a Service, such as EntryExportingService, and an
            // activity can only be started from a non-Activity context in a new task.
            intentChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intentChooser);
        } else {
            Toast.makeText(mContext, "No application found to handle file", Toast.LENGTH_SHORT).show();
        }
    }

    private Intent createShareIntent(File file) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        final String intentText = String
                .format(mContext.getString(R.string.entry_export_csv_intent_text), mNovelTitle);
        final String intentTitle = String
                .format(mContext.getString(R.string.entry_export_csv_intent_title), mNovelTitle);
        intent.putExtra(Intent.EXTRA_TEXT, intentText);
        intent.putExtra(Intent.EXTRA_SUBJECT, intentTitle);
        intent.setType("text/csv");
        // The authority must match the FileProvider declared for the app, and the file must lie
        // under a path it exposes, or getUriForFile throws.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext,
                "com.priravan.writeometer.fileprovider", file));
        // Lets the receiving app read the content URI without holding storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private JSONObject buildEntryObject(Entry entry, int total){
        final JSONObject entryJson = new JSONObject();
        try {
            entryJson.put("date", mDateFormatter.print(entry.getDate()));
            // An entry without a time gets an empty cell.
            entryJson.put("time", entry.getTime() != null ? mTimeFormatter.print(entry.getTime()) : "");
            entryJson.put("word count", entry.getWordCount());
            entryJson.put("total", total);
            entryJson.put("guavas", entry.getNumGuavas());
            // A duration below 1 is written as an empty cell rather than as 0.
            entryJson.put("duration", entry.getDuration() < 1 ? "" : entry.getDuration());
            entryJson.put("note", entry.getNote());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return entryJson;
    }

    /**
     * Header order fixes column order. Each name must equal a key used in buildEntryObject,
     * because rows are looked up by these names; a name with no matching key yields an empty cell.
     */
    private JSONArray csvHeaders() {
        final JSONArray headers = new JSONArray();
        headers.put("date");
        headers.put("time");
        headers.put("word count");
        headers.put("total");
        headers.put("guavas");
        headers.put("duration");
        headers.put("note");
        return headers;
    }
}
