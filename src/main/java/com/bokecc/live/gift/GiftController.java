/*
 * Loads the live room's gift list from the server and builds a LivePresentDialog from it, exposing
 * show, isShowing and the id of the last sent gift. The constructor posts loadGiftList 400 ms
 * later on the creating thread's Looper. A successful load stores the list in a static field that
 * all instances and findGiftById share, then creates the dialog. show opens the dialog once gifts
 * are loaded, otherwise shows a toast and loads again; the dialog's show and cancel events are
 * passed on to GiftDialogListener.
 */
package com.bokecc.live.gift;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.live.dialog.LivePresentDialog;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.GiftModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class GiftController {
	private Context context;
	/**
	 * Static, so the latest loaded list is shared by every instance and outlives this controller;
	 * clearGifts empties it.
	 */
	private static List<GiftModel> gifts = new ArrayList<>();
	private String roomId;
	private LivePresentDialog.GiftSendListener dialogListener;
	private LivePresentDialog dialog;
	private GiftDialogListener listener;
	
	public interface GiftDialogListener{
		void onShow2();
		void onCancel2();
	}
	
	public void setListener(GiftDialogListener listener) {
		this.listener = listener;
	}

	public void setDialogListener(LivePresentDialog.GiftSendListener dialogListener) {
		this.dialogListener = dialogListener;
	}

	public GiftController(Context context,String roomId) {
		this.roomId = roomId;
		this.context = context;
		
		// new Handler() binds to the calling thread's Looper, so the constructor must run on a
		// thread that has one, such as the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				
				loadGiftList();
			}
		}, 400);
	}

	/**
	 * The show and cancel callbacks read listener when they fire, but dialogListener is handed
	 * over now, so setDialogListener must be called before the load succeeds.
	 */
	private void showDialog() {
		dialog = new LivePresentDialog(context, gifts,roomId);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				if(listener!=null){listener.onShow2();}
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(listener!=null){listener.onCancel2();}
			}
		});
		dialog.setPresentListener(dialogListener);
	}


	public void setHint(String hit) {
		if(dialog != null){
			dialog.setAccountMoney(hit);
		}
	}

	
	private void loadGiftList() {
		// 获取礼物列表
		ApiClient.getInstance(RpcClient.getBaseUrl()).getBasicService().getGiftList().enqueue(new DnsFallbackCallBack<List<GiftModel>>() {
			@Override
			public void onCResponse(Call<BaseModel<List<GiftModel>>> call, BaseModel<List<GiftModel>> result) {
				// Only code 0 with data counts as success; any other result is ignored without a
				// toast, and each success builds a new dialog.
				if(result.getCode() == 0 && result.getDatas() != null){
					gifts = result.getDatas();
					showDialog();
				}
			}

			@Override
			public void onCFailure(Call<BaseModel<List<GiftModel>>> call, Throwable t) {
				ToastUtils.getInstance().showToast(context.getString(R.string.load_fail),Toast.LENGTH_SHORT);
			}
		});
	}
	
	/**
	 * Linear search over the shared list; returns null for an empty id or when nothing matches.
	 */
	public static GiftModel findGiftById(String id) {
		if(!TextUtils.isEmpty(id)){
			for (GiftModel gift : gifts) {
				if(gift.getId().equals(id)){
					return gift;
				}
			}
		}
		return null;
	}
	
	/**
	 * Requires a dialog, which exists only after a successful load.
	 */
	public String getSelectedId(){
		return dialog.getLastSentId();
	}

	public void show(){
		if(dialog != null && gifts != null && gifts.size()>0){
			dialog.show();
		}else {
			ToastUtils.getInstance().showToast("礼物准备中",Toast.LENGTH_SHORT);
			loadGiftList();
		}
	}
	public boolean isShowing(){
		return dialog != null && dialog.isShowing();
	}

    /**
     * Because the list is static, this clears it for findGiftById on every instance and makes the
     * next show reload.
     */
    public void clearGifts() {
		if(gifts != null && gifts.size()>0){
			gifts.clear();
		}
    }
}
