/*
 * Backs up named files from the app's database directory through the platform file backup helper.
 */
package com.priravan.writeometer.data;

import android.app.backup.FileBackupHelper;
import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

public class FilesBackupHelper extends FileBackupHelper {

    public FilesBackupHelper(Context context, String... files) {
        // FileBackupHelper resolves names against getFilesDir, so this wrapper redirects them;
        // only the parent of the getDatabasePath result matters.
        super(new ContextWrapper(context) {
            @Override
            public File getFilesDir() {
                // back up files from the database directory
                return getDatabasePath("foo").getParentFile();
            }
        }, files);
    }
}
