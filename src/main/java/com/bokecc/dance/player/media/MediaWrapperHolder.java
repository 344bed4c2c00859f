/*
 * Keeps one process-wide MediaWrapperView plus a pending flag in a lazily created singleton.
 * releaseMedia releases the held view and clears the reference. resetMedia does the same and also
 * clears the pending flag. Callers read and write state through getInstance, so every caller sees
 * the same view and flag.
 */
package com.bokecc.dance.player.media;

import com.bokecc.dance.player.views.MediaWrapperView;

public class MediaWrapperHolder {

    private static MediaWrapperHolder instance;
    private MediaWrapperView mediaView;
    private boolean mediaPending = false;

    private MediaWrapperHolder() {
    }

    /**
     * Static helper that does the same view release as resetMedia but leaves the pending flag
     * untouched.
     */
    public static void releaseMedia() {
        if (MediaWrapperHolder.getInstance().getMediaView() != null) {
            MediaWrapperHolder.getInstance().getMediaView().release();
            MediaWrapperHolder.getInstance().setMediaView(null);
        }
    }

    public static MediaWrapperHolder getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (MediaWrapperHolder.class) {
                if (instance == null) {
                    instance = new MediaWrapperHolder();
                }
            }
        }
        return instance;
    }

    public MediaWrapperView getMediaView() {
        return mediaView;
    }

    public void setMediaView(MediaWrapperView mediaView) {
        this.mediaView = mediaView;
    }

    public boolean isMediaPending() {
        return mediaPending;
    }

    public void setMediaPending(boolean mediaPending) {
        this.mediaPending = mediaPending;
    }

    /**
     * Runs on getInstance(), which is this same object once the singleton exists. The view is
     * released before its reference is dropped.
     */
    public void resetMedia() {
        if (MediaWrapperHolder.getInstance().getMediaView() != null) {
            MediaWrapperHolder.getInstance().getMediaView().release();
            MediaWrapperHolder.getInstance().setMediaView(null);
        }

        if (MediaWrapperHolder.getInstance().isMediaPending()) {
            MediaWrapperHolder.getInstance().setMediaPending(false);
        }
    }
}
