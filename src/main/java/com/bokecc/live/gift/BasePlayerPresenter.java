/*
 * Abstract base for video player presenters: it holds the host activity, the current stream url
 * and an optional callback that subclasses fire when playback starts or stops.
 */
package com.bokecc.live.gift;

import android.app.Activity;

public abstract class BasePlayerPresenter {
    public static final String TAG = BasePlayerPresenter.class.getSimpleName();
    public String url;
    public Activity activity;
    /**
     * Null until setCallback is called; subclasses null-check it before each notification.
     */
    protected PlayerCallback callback;

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    public BasePlayerPresenter(Activity activity) {
        this.activity = activity;
    }

    public abstract void start();

    public abstract void play(String url);

    public abstract void prepare();

    public abstract void attachView();

    public abstract void release();

    public abstract void stop();

    public interface PlayerCallback {
        void onStart();
        void onStop();
    }
}
