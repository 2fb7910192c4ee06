/*
 * Exports all entries of one novel to CSV on the IntentService worker thread, reading the novel id
 * and title from the intent extras.
 */
package com.priravan.writeometer.data;

import android.app.IntentService;
import android.content.Intent;

import com.priravan.writeometer.entry.Entry;

import java.util.List;

public class EntryExportingService extends IntentService {
    private static final String TAG = EntryExportingService.class.getSimpleName();

    public EntryExportingService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String novelTitle = intent.getStringExtra("novelTitle");
        // -1 marks a missing novelId extra and is rejected.
        final long novelId = intent.getLongExtra("novelId", -1);
        if (novelId == -1) {
            throw new IllegalArgumentException("novelId: " + novelId);
        }
        final List<Entry> entries = DataFactory.createEntryRepository(this).getAllEntries(novelId);
        // A novel with no entries ends quietly here, since CsvExporter throws on an empty list.
        if (entries.isEmpty()) {
            return;
        }
        new CsvExporter(this, novelTitle).exportEntries(entries);
    }
}
