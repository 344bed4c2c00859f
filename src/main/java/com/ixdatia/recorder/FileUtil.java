/*
 * Creates timestamped output files inside a Camera folder under a public external storage
 * directory, and deletes files by path. The timestamp comes from a shared formatter, so parts
 * created in the same second differ only by their part index.
 */
package com.ixdatia.recorder;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

public class FileUtil {

    private static String TAG = FileUtil.class.getSimpleName()+" ";

    private static final  SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
    private static final String getTimestamp() {
        final GregorianCalendar now = new GregorianCalendar();
        return DATE_FORMAT.format(now.getTime());
    }

    /**
     * File.delete reports failure, for example on a missing path, by returning false rather than
     * throwing, and that result is ignored here.
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (file != null) {
            file.delete();
        }
    }

    public static final File createOutputFile(String type, String ext, int partIndex) {

        File dir = new File(Environment.getExternalStoragePublicDirectory(type), "Camera");

        Log.d(TAG, "path="+dir.toString());

        // The mkdirs result is not checked; canWrite below decides the outcome instead.
        dir.mkdirs();
        File result = null;
        // When the directory is not writable the method returns null, so callers must check for
        // it.
        if (dir.canWrite()) {
            // The ext string needs its own dot: ext ".mp4" with partIndex 3 gives
            // td_<timestamp>_3.mp4.
            result = new File(dir, "td_"+getTimestamp()+"_"+partIndex+ext);

        }
        return result;
    }
}
