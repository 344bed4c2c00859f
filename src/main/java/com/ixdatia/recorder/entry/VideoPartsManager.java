package com.ixdatia.recorder.entry;

import com.ixdatia.recorder.mediafile.MediaFileManager;

/**
 * The recorded parts as the recorder's callers see them; the files are kept by MediaFileManager.
 */
public class VideoPartsManager {
    private static VideoPartsManager instance;

    public static VideoPartsManager getInstance() {
        if (instance == null) {
            instance = new VideoPartsManager();
        }
        return instance;
    }

    public int getPartCount() {
        return MediaFileManager.getInstance().getMediaFileList().size();
    }

    public long getDuration() {
        return MediaFileManager.getInstance().getTotalDuration();
    }

    public void deleteLastPart() {
        MediaFileManager.getInstance().removeLastMediaFile();
    }

    public void deleteAllParts() {
        MediaFileManager.getInstance().deleteAll();
    }
}
