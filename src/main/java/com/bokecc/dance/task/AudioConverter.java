package com.bokecc.dance.task;

import android.os.AsyncTask;

/**
 * A background task that runs the audio editor's commands off the main thread.
 */
public abstract class AudioConverter<Params, Result> extends AsyncTask<Params, Integer, Result> {

    protected final com.bokecc.basic.utils.AudioConverter converter = new com.bokecc.basic.utils.AudioConverter();
}
