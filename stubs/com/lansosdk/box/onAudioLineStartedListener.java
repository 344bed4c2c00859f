// Stand-in for the LanSo editor's engine (onAudioLineStartedListener): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public interface onAudioLineStartedListener {

    void onStarted(AudioLine p0);
}
