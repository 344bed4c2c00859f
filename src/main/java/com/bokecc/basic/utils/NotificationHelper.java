/*
 * Builds and posts push notifications from either a message model or loose fields. Each
 * notification gets a tap intent that opens the target class over its parent back stack, and a
 * delete intent that broadcasts the dismissal. On JELLY_BEAN or later, when a picture URL is
 * present but no bitmap is loaded yet, both entry points hand off to NotificationImageTask. The
 * task downloads the image off the main thread and then calls the same entry point again, either
 * with the bitmap or, if the download failed, with the URL cleared. That second call takes the
 * normal path and uses a big-picture layout whenever a bitmap is present.
 */
package com.bokecc.basic.utils;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.bokecc.dance.R;
import com.bokecc.dance.services.NotificationDismissedReceiver;
import com.bokecc.dance.xmpush.UMessageModel;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Posts push notifications. When an image URL is given but no bitmap has been loaded yet, it
 * downloads the image first and then posts the notification.
 */
public class NotificationHelper {
	
	/**
	 * 创建默认的Notification（默认的通知区域的图标和标题）
	 * @param context
	 * @param model 推送消息
	 * @param notifyId 通知id
	 */
	public static void showNotification(final Context context, final UMessageModel model, final int notifyId){
		
		// On JELLY_BEAN and later, a large-icon URL without a bitmap defers everything to
		// NotificationImageTask, and nothing is posted now. The task keeps the model and posts it
		// again through this method once the image has been loaded.
		if(!TextUtils.isEmpty(model.largeIcon) && model.bitmap == null 
				&& android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
			// The empty strings and false flags passed here are never read. Once model is set,
			// onBitmapLoaded takes the model branch, which uses only the context, the model and
			// notifyId.
			NotificationImageTask task = new NotificationImageTask(context, model.title, 
					model.text, model.url, model.vid, model.type, model.isnotify, notifyId, model.cls, model.largeIcon
					, model.pic_type,"","","",false,false,"","");
			// Must be assigned before execute(), because onBitmapLoaded picks its branch by
			// whether model is null.
			task.model = model;
			task.execute();
			return ;
		}
		NotificationCompat.Builder builder  = new NotificationCompat.Builder(context);
		
		//设置标题（默认的通知区域内的图标和标题）
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);  
		// A non-null bitmap with a URL is only reached after the image task has filled it in.
		// Below JELLY_BEAN, or without a bitmap, only the title and text are shown.
		if(!TextUtils.isEmpty(model.largeIcon) && model.bitmap != null 
				&& android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
			builder.setStyle(new NotificationCompat.BigPictureStyle()
			.bigPicture(model.bitmap)
			.setBigContentTitle(model.title)
			.setSummaryText(model.text)
			.bigLargeIcon(largeIcon));
		}
		builder.setSmallIcon(R.drawable.logo_28);
		builder.setLargeIcon(largeIcon);
		
		builder.setContentTitle(model.title);
		builder.setContentText(model.text);

		//设置Intent
		Intent intent = new Intent(context, model.cls);
		// The target class reads these keys. model.uid is sent twice, under both EXTRA_PULLID and
		// uid.
		intent.putExtra("id", model.vid);
		intent.putExtra("notification", model.isnotify);
		intent.putExtra("EXTRA_WEBVIEW_URL", model.url);
		intent.putExtra("EXTRA_WEBVIEW_TITLE", model.title);
		intent.putExtra("EXTRA_WEBVIEW_TYPE", model.type);
		intent.putExtra("job_id", model.job_id);
		intent.putExtra("pid", model.pid);
		intent.putExtra("EXTRA_PULLID", model.uid);
		intent.putExtra("uid", model.uid);
		intent.putExtra("name", model.name);
		
		intent.putExtra("start_mp3id", model.mp3id);
		intent.putExtra("start_stickerid", model.effect);
		
		if(model.type.equals("5")) {
			intent.putExtra("space_type", 3);
		}
		//构建带返回栈的PendingIntent
		TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);  
		// addParentStack adds the parent chain declared for cls in the manifest, so Back from the
		// opened screen goes to its parent rather than out of the app.
		taskStackBuilder.addParentStack(model.cls);  
		taskStackBuilder.addNextIntent(intent);  

		// Used as the request code of both the content and delete PendingIntents. PendingIntents
		// that differ only in extras count as the same one, so a fresh code per notification keeps
		// FLAG_UPDATE_CURRENT from overwriting the extras of an earlier notification that is still
		// shown. The int cast keeps only the low 32 bits of the uptime.
		int deleleId = (int)SystemClock.uptimeMillis();
		PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(deleleId, PendingIntent.FLAG_UPDATE_CURRENT);  
		builder.setContentIntent(pendingIntent);
		builder.setDeleteIntent(createDeleteIntent(context, deleleId, model.vid, model.type, model.job_id));
		builder.setAutoCancel(true);
		builder.setPriority(NotificationCompat.PRIORITY_MAX);
		builder.setTicker(model.text);
		// DEFAULT_ALL turns on the default sound, vibration and lights together.
		builder.setDefaults(NotificationCompat.DEFAULT_ALL);
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with the same notifyId replaces the earlier notification with that id
		// rather than adding a second one.
		notificationManager.notify(notifyId, builder.build());
	}

	/**
	 * 创建自己编辑的Notification
	 * @param context
	 * @param title 标题
	 * @param text 内容
	 * @param url 跳转网页链接
	 * @param vid 视屏id
	 * @param type 类型
	 * @param isnotify 是否来自于消息提醒
	 * @param bitmap 回掉中生成的bitmap
	 */
	public static void showCustomNotification(final Context context, final String title, final String text, final String url,
			final String vid, final String type, final boolean isnotify, final int notifyId, final Class<?> cls, String largeIcon
			, String picType, final Bitmap bitmap,String uid,String pid,String name,boolean comment,boolean fan,String suid, String job_id){
		
		// Same deferral as in showNotification, except the task holds no model. onBitmapLoaded
		// therefore calls back into this method with every field given here.
		if(!TextUtils.isEmpty(largeIcon) && bitmap == null 
				&& android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
			NotificationImageTask task = new NotificationImageTask(context, title, 
					text, url, vid, type, isnotify, notifyId, cls, largeIcon, picType,uid,pid,name,comment,fan,suid,job_id);
			task.execute();
			return ;
		}
		NotificationCompat.Builder builder  = new NotificationCompat.Builder(context);
		
		//设置标题（默认的通知区域内的图标和标题）
		Bitmap largeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);  
		if(!TextUtils.isEmpty(largeIcon) && bitmap != null 
				&& android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
			builder.setStyle(new NotificationCompat.BigPictureStyle()
			.bigPicture(bitmap)
			.setBigContentTitle(title)
			.setSummaryText(text)
			.bigLargeIcon(largeBitmap));
		}
		builder.setSmallIcon(R.drawable.logo_28);
		builder.setLargeIcon(largeBitmap);
		
		builder.setContentTitle(title);
		builder.setContentText(text);

		//设置Intent
		Intent intent = new Intent(context, cls);
		// The key set differs from showNotification: comment, fan and suid are added here, while
		// the mp3 and sticker ids are not sent.
		intent.putExtra("id", vid);
		intent.putExtra("notification", isnotify);
		
		intent.putExtra("uid", uid);
		intent.putExtra("pid", pid);
		intent.putExtra("name", name);
		intent.putExtra("comment", comment);
		intent.putExtra("fan", fan);
		intent.putExtra("suid", suid);
		
		intent.putExtra("EXTRA_WEBVIEW_URL", url);
		intent.putExtra("EXTRA_WEBVIEW_TITLE", title);
		intent.putExtra("EXTRA_WEBVIEW_TYPE", type);
		intent.putExtra("job_id", job_id);
		
		intent.putExtra("EXTRA_PULLID", uid);
		
		//构建带返回栈的PendingIntent
		TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);  
		taskStackBuilder.addParentStack(cls);  
		taskStackBuilder.addNextIntent(intent);  

		// Per-notification request code, for the same reason as in showNotification.
		int deleleId = (int)SystemClock.uptimeMillis();
		PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(deleleId, PendingIntent.FLAG_UPDATE_CURRENT);  
		builder.setContentIntent(pendingIntent);
		builder.setDeleteIntent(createDeleteIntent(context, deleleId, vid, type, job_id));
		builder.setAutoCancel(true);
		builder.setPriority(NotificationCompat.PRIORITY_MAX);
		builder.setTicker(text);
		builder.setDefaults(NotificationCompat.DEFAULT_ALL);
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notifyId, builder.build());
	}

	/**
	 * Builds the broadcast sent to NotificationDismissedReceiver. It carries vid, type and job_id
	 * under the same keys as the tap intent, plus the request code. Reusing deleleId as the
	 * broadcast's request code keeps one notification's delete intent from replacing another's.
	 */
	private static PendingIntent createDeleteIntent(Context context, int deleleId, String vid,
			String type, String job_id) {
		Intent intent = new Intent(context, NotificationDismissedReceiver.class);
		intent.putExtra("id", vid);
		intent.putExtra("EXTRA_WEBVIEW_TYPE", type);
		intent.putExtra("job_id", job_id);
		intent.putExtra("com.bokec.dacne.notificationdeleteId", deleleId);
		return PendingIntent.getBroadcast(context.getApplicationContext(), deleleId, intent, 0);
	}


	/**
	 * 回调中生成bitmap（大图标）
	 *
	 */
	public static class NotificationImageTask extends AsyncTask<String, Void, Bitmap>{
		private int notifyId; 
		private Context context;
		private Class<?> cls;
		private String title;
		private String text;
		private String url;
		private String vid;
		private String type;
		private boolean isNotify;
		/**
		 * Normalised once through UrlUtils.formatUrl in the constructor. loadBitmap downloads from
		 * it, and on success onBitmapLoaded passes it back as the large-icon URL.
		 */
		private String imageUrl;
		private String picType;
		private String uid;
		private String suid;
		private String name;
		private String pid;
		private boolean comment;
		private boolean fan;
		private String jobId;
		/**
		 * Set only by showNotification after construction. When non-null, the result is posted
		 * through showNotification, and every field except context and notifyId goes unused.
		 */
		private UMessageModel model;
		
		/**
		 * 
		 * @param context
		 * @param title 标题
		 * @param text 内容
		 * @param url 跳转网页链接
		 * @param vid 视屏id
		 * @param type 类型
		 * @param isNotify 是否来自于消息提醒
		 */
		public NotificationImageTask(Context context, String title, String text, String url, String vid, String type, boolean isNotify, int notifyId, Class<?> cls,
				String imgUrl, String picType,String uid,String pid,String name,boolean comment,boolean fan,String suid, String jobId){
			this.context = context;
			this.title = title;
			this.text = text;
			this.url = url;
			this.vid = vid;
			this.type = type;
			this.isNotify = isNotify;
			this.notifyId = notifyId;
			this.cls = cls;
			this.imageUrl = UrlUtils.formatUrl(imgUrl);
			this.picType = picType;
			
			this.uid = uid;
			this.pid = pid;
			this.name = name;
			this.comment = comment;
			this.fan = fan;
			this.suid = suid;
			this.jobId = jobId;
		}
		/**
		 * The varargs are forwarded, but loadBitmap never reads them; the address comes from
		 * imageUrl.
		 */
		@Override
		protected Bitmap doInBackground(String... arg0) {
			
			return loadBitmap(arg0);
		}
		
		
		/**
		 * Runs on the main thread once the download finishes, which is where the notification is
		 * rebuilt and posted.
		 */
		@Override
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN) 
		protected void onPostExecute(Bitmap bmp) {
	         onBitmapLoaded(bmp);
	     }

		 /**
		  * Returns null when the URL is malformed, when connecting or reading fails, or when
		  * BitmapFactory cannot decode the bytes; errors are only printed. The finally block
		  * closes the stream before disconnecting, whether or not decoding succeeded.
		  */
		 protected Bitmap loadBitmap(String... params) {
		
	         Bitmap bitmap = null;
	         HttpURLConnection conn = null;
	         InputStream is = null;
	         try {
	                 URL url = new URL(imageUrl);
	                 conn = (HttpURLConnection) url.openConnection();
	                 conn.setDoInput(true);
	                 conn.connect();
	                 is = conn.getInputStream();
	                 bitmap = BitmapFactory.decodeStream(is);
	         } catch (MalformedURLException e) {
	                 e.printStackTrace();
	         } catch (IOException e) {
	                 e.printStackTrace();
	         } finally {
	                 if (is != null) {
	                         try {
	                                 is.close();
	                         } catch (IOException e) {
	                                 e.printStackTrace();
	                         }
	                 }
	                 if (conn != null) {
	                         conn.disconnect();
	                 }
	         }
	         return bitmap;
	 }
		
		/**
		 * Re-enters the show method that started the task. On failure the URL is cleared, either
		 * by setting model.largeIcon to null or by passing null as largeIcon. The re-entered call
		 * then skips the deferral instead of starting another download of the same image, which
		 * would otherwise repeat on every failure.
		 */
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		protected void onBitmapLoaded(Bitmap bmp) {
		
			super.onPostExecute(bmp);
			// A null bitmap falls back to the plain title and text layout.
			if(model != null){
				model.bitmap = bmp;
				if(bmp == null)
					model.largeIcon = null;
				showNotification(context, model, notifyId);
			} else
			showCustomNotification(context, title, text, url, vid, type, isNotify, notifyId, cls, bmp != null ? imageUrl : null, picType,bmp,uid,pid,name,comment,fan,suid,jobId);
		}
	}

}
