// Stand-in for the LanSo editor's engine (FrameTickTask): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class FrameTickTask extends java.util.TimerTask {

    public FrameTickTask(DrawPadCameraRunnable p0) {}

    @Override
    public void run() {
    }
}
