// Stand-in for the LanSo editor's native library loader: the stand-in editor has no native libraries to load.
package com.lansosdk.videoeditor;

public class LoadLanSongSdk {

    public static void loadLibraries() {
    }
}
