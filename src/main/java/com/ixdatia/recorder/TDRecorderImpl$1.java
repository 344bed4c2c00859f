/*
 * Listens for video-editor callbacks: each progress value is logged as a warning under the
 * recorder's tag, and failures are ignored; recorder must be set first.
 */
package com.ixdatia.recorder;

import com.ixdatia.recorder.entry.TDVideoEditor;
import com.ixdatia.recorder.utils.RecorderLog;

class TDRecorderImpl$1 implements TDVideoEditor.onVideoEditorProgressListener {
    TDRecorderImpl recorder;

    @Override
    public void onProgress(TDVideoEditor tdVideoEditor, int i) {
        RecorderLog.warn(recorder.TAG, "zh_debug,video process progress=" + i);
    }

    @Override
    public void onFailed(TDVideoEditor tdVideoEditor, String s) {
    }
}
