// Stand-in for the LanSo editor's engine (EncoderThread): a thread that encodes nothing and ends at once.
package com.lansosdk.box;

public class EncoderThread extends Thread {

    public EncoderThread(AudioLine audioLine) {
        super("EncoderThread");
    }
}
