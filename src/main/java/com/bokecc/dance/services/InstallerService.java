/*
 * An IntentService that installs the APK named by the "FilePackageName" extra through
 * IntentUtils.installApk, logging every lifecycle callback. The install runs in onStart, not in
 * onHandleIntent, which is empty.
 */
package com.bokecc.dance.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.bokecc.basic.utils.AppUtils;
import com.bokecc.basic.utils.IntentUtils;

public class InstallerService extends IntentService {

	public InstallerService() {
		super("InstallerService");
	}

	@Override
	public void onCreate() {
		AppUtils.logDebugDefault("onCreate");
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		AppUtils.logDebugDefault("onBind");
		return super.onBind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppUtils.logDebugDefault("onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void setIntentRedelivery(boolean enabled) {
		AppUtils.logDebugDefault("setIntentRedelivery");
		super.setIntentRedelivery(enabled);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		AppUtils.logDebugDefault("onStart");
		// super.onStart queues the intent for the IntentService worker thread, where
		// onHandleIntent ignores it. The install below therefore runs here on the main thread.
		super.onStart(intent, startId);
		Bundle bundle = intent.getExtras();
		// Null extras make getString throw inside the try; the exception is only printed, and no
		// install happens.
		try {
			String FilePackageName = bundle.getString("FilePackageName");
			if (!TextUtils.isEmpty(FilePackageName)) {
				IntentUtils.installApk(FilePackageName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		AppUtils.logDebugDefault("onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}
}
