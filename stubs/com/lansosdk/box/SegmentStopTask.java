// Stand-in for the LanSo editor's engine (SegmentStopTask): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class SegmentStopTask implements Runnable {

    public SegmentStopTask(DrawPadCameraRunnable p0) {}

    @Override
    public void run() {
    }
}
