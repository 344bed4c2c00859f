// Stand-in for the LanSo editor's engine (FrameTask): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class FrameTask implements Runnable {

    public FrameTask(MVLayer p0) {}

    @Override
    public void run() {
    }
}
