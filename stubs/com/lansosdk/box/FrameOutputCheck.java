// Stand-in for the LanSo editor's engine (FrameOutputCheck): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class FrameOutputCheck {

    public static boolean isEnabled() { return false; }
}
