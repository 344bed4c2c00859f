// Stand-in for the LanSo editor's drawpad refresh modes.
package com.lansosdk.box;

public enum DrawPadUpdateMode {
    ALL_VIDEO_READY, AUTO_FLUSH
}
