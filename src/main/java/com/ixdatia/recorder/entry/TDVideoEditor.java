package com.ixdatia.recorder.entry;

public class TDVideoEditor {

    public interface onVideoEditorProgressListener {
        void onProgress(TDVideoEditor editor, int percent);

        void onFailed(TDVideoEditor editor, String message);
    }
}
