/*
 * Downloads an app update in the background and broadcasts when it is done. onStartCommand sets
 * DeviceInfo.stateFlag, reads the URL, target path and release info from the intent, and runs an
 * AsyncTask that passes those two strings to FileUtils2.downloadFileWithProgress. The listener's
 * onReset acts as the completion signal: it broadcasts the path and release info, clears stateFlag
 * and stops the service.
 */
package com.bokecc.dance.services;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.interfacepack.OnSelectListener;
import com.bokecc.dance.task.TaskExecutor;
import com.ixdatia.datasdk.model.ReleaseInfo;

/**
 * 下载软件
 */
public class UpdateAppService extends BaseService {
	private static final String logTag = UpdateAppService.class.getSimpleName();

	private String downloadUrl;
	private String downloadPath;
	private ReleaseInfo releaseInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(logTag, "onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(logTag, "onStartCommand");
		// Set before the null check, so it is raised even for a restart that carries no intent.
		DeviceInfo.stateFlag = true;
		if (null == intent) {
			// A restarted sticky service may receive a null intent; nothing is downloaded in that
			// case.
			return START_STICKY;
		}
		downloadUrl = intent.getStringExtra("downurl");
		downloadPath = intent.getStringExtra("downpath");
		releaseInfo = (ReleaseInfo)intent.getSerializableExtra("info");
		// The order matters: params[0] is the URL and params[1] is the destination path.
		TaskExecutor.execute(new UnzipTask(new UpdateListener()), new String[]{
				downloadUrl,
				downloadPath
		});
		return super.onStartCommand(intent, flags, startId);
	}

	private class UnzipTask extends AsyncTask<String, Void, Boolean> {
		private OnSelectListener listener;

		public UnzipTask(OnSelectListener listener) {
			this.listener = listener;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return unzipFiles(params);
		}

		protected Boolean unzipFiles(String... params) {
			return FileUtils2.downloadFileWithProgress(params[0], params[1], listener);
		}
	}

	private class UpdateListener implements OnSelectListener {
		@Override
		public void onIndexChanged(int progress) {
			// Progress is only logged.
			Log.d(logTag, "MyUpdateListener  progress : " + progress);
		}

		@Override
		public void onReset() {
			Log.d(logTag, "MyUpdateListener  downFinish");
			Intent intent = new Intent("com.bokecc.dance.updateapp");
			intent.putExtra("apppath", downloadPath);
			intent.putExtra("info", releaseInfo);
			sendBroadcast(intent);
			DeviceInfo.stateFlag = false;
			stopSelf();
		}
	}
}
