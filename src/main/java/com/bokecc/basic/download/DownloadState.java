package com.bokecc.basic.download;

/**
 * State of a download task. Stored in the databases by name.
 */
public enum DownloadState {
    INITIALIZE, DOWNLOADING, PAUSE, FAILED, FINISHED
}
