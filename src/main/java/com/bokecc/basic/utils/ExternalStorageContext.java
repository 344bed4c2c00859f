/*
 * Wraps a Context so databases are placed in FileUtils2.getDbDir() when external storage is
 * mounted, falling back to the wrapped context's default path otherwise. The openOrCreateDatabase
 * overrides route names through getDatabasePath so the redirect applies to them too.
 */
package com.bokecc.basic.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class ExternalStorageContext extends ContextWrapper {

    public ExternalStorageContext(Context base) {
        super(base);
    }

    /**
     * Creates the directory and an empty file when they are missing, and reuses an existing file;
     * if the file cannot be created, the default path is used instead.
     */
    @Override
    public File getDatabasePath(String name) {
        File file = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String dbDir = FileUtils2.getDbDir();
            String dbPath = dbDir + "/" + name;
            File dir = new File(dbDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            boolean isFileCreateSuccess = false;
            file = new File(dbPath);
            if (!file.exists()) {
                try {
                    isFileCreateSuccess = file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                isFileCreateSuccess = true;
            }

            if (isFileCreateSuccess) {
                return file;
            } else {
                return super.getDatabasePath(name);
            }

        } else {
            return super.getDatabasePath(name);
        }
    }

    /**
     * Opens the database at the path from getDatabasePath; the mode argument is not used.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);

    }

    /**
     * The factory and errorHandler are passed through, while the mode argument is not used.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
    }

}
