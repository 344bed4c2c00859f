// Stand-in for the LanSo editor's box settings: the temporary file folder and the version string.
package com.lansosdk.box;

public class LanSoEditorBox {

    public static final String TAG = "LanSoEditorBox";
    public static final String VERSION_BOX = "stand-in";

    private static String sTempFileDir = System.getProperty("java.io.tmpdir");

    public static void setTempFileDir(String dir) {
        if (dir != null) sTempFileDir = dir;
    }

    public static String getTempFileDir() {
        return sTempFileDir;
    }
}
