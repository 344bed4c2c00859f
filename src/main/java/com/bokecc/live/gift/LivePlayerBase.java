/*
 * Abstract base for live players: it holds the host Activity, a TextureView and a PlayerListener,
 * plus protected state flags that subclasses read and change. Subclasses supply playback, camera,
 * beauty, orientation and lifecycle behaviour through the abstract methods, and report progress
 * through PlayerListener.
 */
package com.bokecc.live.gift;

import android.app.Activity;
import android.content.Intent;
import android.view.TextureView;

public abstract class LivePlayerBase {

	protected static final String TAG = LivePlayerBase.class.getSimpleName();
	
	protected Activity activity;
	protected TextureView textureView;
	protected PlayerListener playerListener;

	/**
	 * ready and autoPlay start true, and isReady returns ready as stored; setPaused only records
	 * the flag, while pause and resume do the actual work.
	 */
	protected boolean ready = true;
	protected boolean paused;
	protected boolean autoPlay = true;

	protected boolean muted = false;
	protected boolean front = false;
	protected boolean flashOn = false;
	protected boolean mirrored = false;
	protected boolean recording = false;
	protected boolean beautyEnabled = true;
	
	public void setPaused(boolean isPaused){
		paused = isPaused;
	}
	

	public boolean isReady() {
		return ready;
	}
	

	public LivePlayerBase(Activity activity,PlayerListener playerListener) {
		super();
		this.activity = activity;
		this.playerListener = playerListener;
	}


	/**
	 * Subclasses call these on playback start, stop, error and completion.
	 */
	public interface PlayerListener {
		void onStart();
		void onStop();
		void onError();
		void onComplete();
	}
	
	public abstract void setOrientation(int orientation);

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
	
	public abstract void startPlay(String topic);

	public abstract void stopPlay(); 
	
	public abstract void setBeautyLevel(int level);
	  
	public abstract void pause();
	
	public abstract void resume();
	
	public abstract void release();
	
	public abstract void toggleFlash();
	
	public abstract void onSwitchCameraBtnClick();
	
}
