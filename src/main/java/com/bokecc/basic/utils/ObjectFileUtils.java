package com.bokecc.basic.utils;

import android.content.Context;

import com.bokecc.dance.app.GlobalApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps cached responses as serialized objects in the app's private "objects" folder, one file
 * per key. A missing or unreadable entry reads as "".
 */
public class ObjectFileUtils {

    private static File file(String key) {
        Context context = GlobalApplication.getAppContext();
        File dir = new File(context.getFilesDir(), "objects");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, Md5Util.md5(key));
    }

    public static synchronized void saveString(String data, String key) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file(key)));
            out.writeObject(data == null ? "" : data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static synchronized String loadString(String key) {
        File file = file(key);
        if (!file.exists()) {
            return "";
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            Object value = in.readObject();
            return value instanceof String ? (String) value : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
