/*
 * Runs the chat panel of a live room: it ties a list view to a LiveMessageAdapter, opens an input
 * dialog from the menu's message button, sends typed text and heartbeats over the room's socket
 * client, and shows incoming messages in batches. Received messages go into pendingMessages
 * through addMessage; a timer task checks the queue every second and hands it to showMessages,
 * which appends the messages on the UI thread and then clears the queue. A second timer sends a
 * heartbeat every second. Each timer starts with its start method and must be ended with its stop
 * method, and context must be an Activity.
 */
package com.bokecc.live.gift;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.live.adapter.LiveMessageAdapter;
import com.bokecc.live.dialog.InputTextDialog;
import com.bokecc.live.helper.LiveSocketClient;
import com.bokecc.live.model.message.BaseMessage;
import com.bokecc.live.model.message.LiveReceiveMessage;
import com.bokecc.live.model.message.LiveSendMessage;
import com.bokecc.live.view.MenuView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatController {
	private String nickname;

	private Context context;

	private PullToRefreshListView listView;

	private LiveSocketClient roomService;

	private LiveMessageAdapter adapter;

	/**
	 * Filled by addMessage and emptied on the UI thread; this same list object is what
	 * showMessages receives and clears.
	 */
	private List<LiveReceiveMessage> pendingMessages = new ArrayList<LiveReceiveMessage>();
	
	/**
	 * Each Timer runs its tasks on its own background thread; a cancelled Timer cannot schedule
	 * again, which is why the start methods replace it.
	 */
	private Timer messageTimer = new Timer();
	private Timer heartbeatTimer = new Timer();
	
	private MessageTask messageTask;
	private HeartbeatTask heartbeatTask;
	
	private InputTextDialog inputDialog;
	
	private MenuView menuView;
	
	private int bottomMargin;
	private boolean scrollEnabled;
	
	public ChatController(Context context, PullToRefreshListView listView, MenuView menuView,
						  LiveSocketClient roomService, LiveMessageAdapter.OnMessageListener onMessageListener) {
		this.context = context;
		this.listView = listView;
		this.menuView = menuView;
		this.roomService = roomService;
		this.adapter = new LiveMessageAdapter(this.context,nickname,onMessageListener);
		initViews();
	}
	
	public void setScrollEnabled(boolean scrollEnabled) {
		this.scrollEnabled = scrollEnabled;
		this.adapter.setFollowEnabled(this.scrollEnabled);
	}

	public void setRoomId(String roomId) {
		this.adapter.setRoomId(roomId);
	}

	private void initViews() {
		bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.margin_bottom_live_bottom_menu);
		// Pull-to-refresh is disabled, so the list behaves as a plain scrolling list.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setAdapter(adapter);
		
		menuView.addOnMenuClickCallBack(new MenuView.OnMenuInterface() {
			@Override
			public void onShareBtnClick() {
				
			}
			
			@Override
			public void onMsgBtnClick() {
				showInputDialog();
			}
			
			@Override
			public void onLightBtnClick(View v) {
				
			}
			
			@Override
			public void onGiftBtnClick() {
			}

			@Override
			public void onCameraBtnClick() {

			}
		});
		
		inputDialog = new InputTextDialog(context, R.style.TransparentDialog);
		inputDialog.setListener(new InputTextDialog.InputTextListener(){

			@Override
			public void onSendRequested() {
				// A height of 0 puts the list back above the menu bar.
				setBottomMargin(0);
			}

			@Override
			public void onMessageSent(String msg) {
				setBottomMargin(0);
				// The same JSON is sent and parsed back into a LiveReceiveMessage, so the user's
				// own message shows locally without waiting for the server; it is only queued here
				// and appears on the next timer tick.
				sendText(buildSendJson(msg));

				addMessage(LiveReceiveMessage.fromJson(buildSendJson(msg)));
				listView.getRefreshableView().setSelection(adapter.getCount()-1);
			}
			
			@Override
			public void onKeyboardHeightChanged(int height) {
				setBottomMargin(height);
			}
		});
	}
	
	private String buildSendJson(String s) {
		LiveSendMessage liveSendMsg = new LiveSendMessage();
		liveSendMsg.setT_p(BaseMessage.MsgType.NORMAL.getValue());
		liveSendMsg.setUid(AccountUtil.getUserId());
		liveSendMsg.setUu(DeviceInfo.deviceId);
		liveSendMsg.setC(s);
		liveSendMsg.setN(AccountUtil.getUserName());
		liveSendMsg.setL(AccountUtil.getLevel());
		return LiveSendMessage.toJson(liveSendMsg);
	}
	
	/**
	 * With the keyboard up the list sits the keyboard height above the base margin; otherwise it
	 * rests above the menu's first child plus twice the base margin. With a base of 20 px, a 600
	 * px keyboard gives 620; with the keyboard hidden and a 100 px menu child it gives 140.
	 */
	private void setBottomMargin(int height) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
		if(height > 0) {
			layoutParams.bottomMargin = bottomMargin + height;
		} else {
			layoutParams.bottomMargin = menuView.getChildAt(0).getHeight() + bottomMargin * 2;
		}
		listView.setLayoutParams(layoutParams);
	}
	
	private void showInputDialog() {
		// 获取屏幕宽度
		WindowManager wm = ((Activity) context).getWindowManager(); 
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		
		// 显示Dialog， 指定其宽度与屏幕宽度一致
		if(inputDialog.getWindow() != null) {
			 WindowManager.LayoutParams layoutParams = 
             inputDialog.getWindow().getAttributes();
			 layoutParams.width = metrics.widthPixels;
			 inputDialog.getWindow().setAttributes(layoutParams);
			 inputDialog.setCancelable(true);
			 inputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			 inputDialog.show();
		}
	}

	/**
	 * 发送弹幕
	 */
	public void sendText(String danmuContents) {
		// Returns silently when there is no network or no client; when the client is disconnected
		// it closes and reconnects instead of sending, so that text is dropped, not queued.
		if(!NetWorkHelper.isNetworkAvailable(context) || roomService == null || roomService.getClient() == null) return;
		if (roomService.getClient().isConnected()) {
			if (!TextUtils.isEmpty(danmuContents)) {
				roomService.getClient().send(danmuContents);
				Log.d("local_send_msg", danmuContents);
			}
		} else {
			roomService.getClient().close();
			roomService.getClient().connect();
		}
	}
	
	/**
	 * 接收消息队列
	 */
	public void addMessage(LiveReceiveMessage msg) {
		pendingMessages.add(msg);
	}
	
	/**
	 * 展示消息
	 */
	public void showMessages(final List<LiveReceiveMessage> list) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.addMessages(list);
				adapter.notifyDataSetChanged();
				listView.getRefreshableView().setSelection(adapter.getCount()-1);
				
				// Because list is the same object as pendingMessages, this empties the queue
				// itself.
				pendingMessages.clear();
			}
		});
	}
	
	/**
	 * 消息刷新
	 */
	private static class MessageTask extends TimerTask {
		/**
		 * The weak reference lets the controller be collected while the timer thread still holds
		 * the task; the task then does nothing.
		 */
		WeakReference<ChatController> ownerRef;
		public MessageTask(ChatController owner) {
			ownerRef = new WeakReference<>(owner);
		}
		@Override
		public void run() {
			ChatController owner = ownerRef.get();
			if(owner != null ){
				Log.d("MessageController_msg", "当前更新数据数 ： " +owner.pendingMessages.size());
				if(owner.pendingMessages.size() > 0) {
					owner.showMessages(owner.pendingMessages);
				}
			}
		}
	}
	
	public void startMessageTask() {
		// Cancels any earlier task and swaps in a fresh Timer, because a cancelled one rejects new
		// schedules; the first run is immediate, then every 1000 ms.
		if(messageTask != null) {
			messageTask.cancel();
		}
		if(messageTimer != null) {
			messageTimer.cancel();
			messageTimer = new Timer();
		}
		messageTask = new MessageTask(this);
		messageTimer.schedule(messageTask, 0, 1 * 1000);
	}
	
	public void stopMessageTask() {
		// Cancelling the timer ends its thread; a later startMessageTask builds a new one.
		if(messageTimer != null) {
			messageTimer.cancel();
		}
		if(messageTask != null) {
			messageTask.cancel();
		}
	}

	/**
	 * 心跳任务
	 */
	private static class HeartbeatTask extends TimerTask {
		WeakReference<ChatController> ownerRef;
		public HeartbeatTask(ChatController owner) {
			ownerRef = new WeakReference<>(owner);
		}

		@Override
		public void run() {
			// Sends a LIVING-type message with no text each tick, through the same network and
			// connection checks as chat text.
			if(ownerRef.get() != null){
				Log.d("Heartbeat_msg", "heart ： ------");
				ownerRef.get().sendText(buildHeartbeatJson());
			}
		}

		private String buildHeartbeatJson() {
			LiveSendMessage liveSendMsg = new LiveSendMessage();
			liveSendMsg.setT_p(BaseMessage.MsgType.LIVING.getValue());
			return LiveSendMessage.toJson(liveSendMsg);
		}
		
	}
	
	/**
	 * Same restart pattern as startMessageTask: cancel, replace the timer, run now and then every
	 * 1000 ms.
	 */
	public void startHeartbeat() {
		if(heartbeatTask != null) {
			heartbeatTask.cancel();
		}
		if(heartbeatTimer != null) {
			heartbeatTimer.cancel();
			heartbeatTimer = new Timer();
		}

		heartbeatTask = new HeartbeatTask(this);
		heartbeatTimer.schedule(heartbeatTask, 0, 1 * 1000);
	}
	
	public void stopHeartbeat() {
		if(heartbeatTimer != null) {
			heartbeatTimer.cancel();
		}
		if(heartbeatTask != null) {
			heartbeatTask.cancel();
		}
	}

}
