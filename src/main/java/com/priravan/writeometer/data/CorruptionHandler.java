/*
 * Decides how SQLite corruption reports are handled: while mAttachingRemote is set it only logs a
 * warning; otherwise it hands the database to the platform's default handler.
 */
package com.priravan.writeometer.data;

import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.writeometer.typography.Logger;

public class CorruptionHandler implements DatabaseErrorHandler {

    private static final String TAG = "g";

    /**
     * The platform handler deletes the corrupt database file, and the same instance serves every
     * report.
     */
    private final DefaultDatabaseErrorHandler mDefaultHandler = new DefaultDatabaseErrorHandler();

    private boolean mAttachingRemote = false;

    @Override
    public void onCorruption(SQLiteDatabase db) {
        // while attaching a remote database only log it instead of the default handling
        if (mAttachingRemote) {
            Logger.warn(TAG, "Corruption reported by SQLite while attaching remote database");
        } else {
            mDefaultHandler.onCorruption(db);
        }
    }
}
