// Stand-in for the LanSo editor's engine (EncoderInitTask): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class EncoderInitTask implements Runnable {

    public EncoderInitTask(DrawPadCameraRunnable p0) {}

    @Override
    public void run() {
    }
}
