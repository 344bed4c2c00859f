/*
 * Logs each Service lifecycle callback under the tag "chuanbang.service" as "<simple class name>
 * <callback>", then hands control to the platform Service implementation. Subclasses get this
 * logging by calling super in their own overrides.
 */
package com.bokecc.dance.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bokecc.basic.utils.AppUtils2;

/**
 * 打印日志基类
 */
public class BaseService extends Service {
    @Override
    public void onCreate() {
        // getClass() resolves to the runtime subclass, so a subclass such as DownLoadAppService
        // logs its own name rather than BaseService.
        AppUtils2.logWithTag("chuanbang.service", String.format("%s %s", this.getClass().getSimpleName(), "onCreate"));
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        AppUtils2.logWithTag("chuanbang.service", String.format("%s %s", this.getClass().getSimpleName(), "onDestroy"));
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppUtils2.logWithTag("chuanbang.service", String.format("%s %s", this.getClass().getSimpleName(), "onStartCommand"));
        // The platform's default onStartCommand calls onStart, so each start logs both
        // onStartCommand and onStart.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        AppUtils2.logWithTag("chuanbang.service", String.format("%s %s", this.getClass().getSimpleName(), "onBind"));
        // Returning null refuses binding unless a subclass overrides onBind; the super
        // implementation is not called here.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AppUtils2.logWithTag("chuanbang.service", String.format("%s %s", this.getClass().getSimpleName(), "onUnbind"));
        return super.onUnbind(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        AppUtils2.logWithTag("chuanbang.service", String.format("%s %s", this.getClass().getSimpleName(), "onStart"));
        super.onStart(intent, startId);
    }

    @Override
    public void onRebind(Intent intent) {
        AppUtils2.logWithTag("chuanbang.service", String.format("%s %s", this.getClass().getSimpleName(), "onRebind"));
        super.onRebind(intent);
    }

}
