/*
 * Registers backup of the Userdata shared preferences and of the database file, and wraps each
 * backup and restore in a transaction on the app's database. After a restore it posts a
 * DbUpdateEvent, starts RefreshService and reopens the preferences so that the rest of the app
 * picks up the restored data.
 */
package com.priravan.writeometer.data;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FullBackupDataOutput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.database.sqlite.SQLiteDatabase;
import android.os.ParcelFileDescriptor;

import com.priravan.writeometer.alarm.RefreshService;
import com.priravan.writeometer.typography.Logger;

import java.io.IOException;

public class WomBackupAgent extends BackupAgentHelper {

    private NovelDatabaseHelper mDbHelper;

    @Override
    public void onCreate() {
        // The helper is the shared singleton, so the transactions below are taken on the same
        // database object that the app uses.
        mDbHelper = DataFactory.getDatabaseHelper(this);
        // The keys spBk and dbBk tag each helper's data, and a restore matches data to helpers by
        // these keys; changing a key leaves earlier backups unmatched.
        addHelper("spBk", new SharedPreferencesBackupHelper(this, "Userdata"));
        // This name matches the database file name given in NovelDatabaseHelper.
        addHelper("dbBk", new FilesBackupHelper(this, "wcentrysManager"));
    }

    @Override
    public void onFullBackup(FullBackupDataOutput data) throws IOException {
        Logger.log("BackupAgent", "onFullBackup");
        super.onFullBackup(data);
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
            ParcelFileDescriptor newState) throws IOException {
        Logger.log("BackupAgent", "onBackup started");
        final SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // The transaction keeps other threads from writing through this database object while the
        // file is copied; it is never marked successful, so ending it commits nothing.
        db.beginTransaction();
        try {
            super.onBackup(oldState, data, newState);
        } finally {
            db.endTransaction();
        }
        Logger.log("BackupAgent", "onBackup finished");
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState)
            throws IOException {
        Logger.log("BackupAgent", "onRestore started");
        final SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The same hold applies while the restored file is written.
            super.onRestore(data, appVersionCode, newState);
        } finally {
            db.endTransaction();
        }
        // Runs only if the restore did not throw.
        notifyRestored();
        Logger.log("BackupAgent", "onRestore finished");
    }

    private void notifyRestored() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new NovelDatabaseHelper.DbUpdateEvent());
        RefreshService.start(this);
        // reload the restored preferences from disk
        getSharedPreferences("Userdata", MODE_MULTI_PROCESS);
    }
}
