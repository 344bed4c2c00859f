// Stand-in for the LanSo editor's command progress listener.
package com.lansosdk.videoeditor;

public interface onVideoEditorProgressListener {

    void onProgress(VideoEditor v, int percent);
}
