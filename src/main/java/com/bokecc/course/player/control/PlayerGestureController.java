/*
 * Connects touch gestures on the player's view to a volume, brightness and seek overlay. The
 * constructor builds a VolumeOverlay and a VolumeGestureDetector attached to player.getView(). The
 * detector's listener forwards each gesture to the overlay. The attach and detach methods pass
 * views to that overlay and return this, so calls can be chained, and release hides the overlay.
 */
package com.bokecc.course.player.control;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bokecc.course.player.core.PlayerWrapper;
import com.bokecc.course.player.control.gesture.VolumeGestureDetector;
import com.bokecc.course.player.control.gesture.VolumeOverlay;

public class PlayerGestureController{
    private Activity activity;
    private PlayerWrapper player;
    private VolumeGestureDetector gestureDetector;
    private VolumeOverlay volumeOverlay;

    public PlayerGestureController(Activity activity, PlayerWrapper player){
        this.activity = activity;
        this.player = player;

        // This has to run in the constructor, because the attach and detach methods use
        // volumeOverlay, which exists only after this call.
        initGestures();
    }

    public PlayerGestureController attachTextView(TextView textView){
        volumeOverlay.attachTextView(textView);
        return this;
    }

    public PlayerGestureController attachView(View view){
        volumeOverlay.attachView(view);
        return this;
    }

    public PlayerGestureController detachView(View view) {
        volumeOverlay.detachView(view);
        return this;
    }

    private void initGestures(){
        volumeOverlay = new VolumeOverlay(player, activity);

        gestureDetector = new VolumeGestureDetector(activity);
        gestureDetector.attach(player.getView(), new VolumeGestureDetector.GestureListener() {
            @Override
            public void onGestureStart() {

            }

            @Override
            public void onGestureEnd() {
                // At the end of each gesture the overlay is set back to state 0 and reset, so the
                // next gesture starts from a clean overlay.
                volumeOverlay.setGestureState(0);
                volumeOverlay.reset();
            }

            @Override
            public void onVolumeScroll(float percent) {
                Log.d("song_volume"," " + percent);
                volumeOverlay.updateVolume(percent);
            }

            @Override
            public void onBrightnessScroll(float percent) {
                volumeOverlay.updateBrightness(percent);
            }

            @Override
            public void onSeekScroll(float distance, float totalDistance, boolean leftScreen){
                // The scroll is passed on to the overlay, and the player is called, only when the
                // overlay accepts this distance against the total distance.
                if(volumeOverlay.isScrollAllowed(distance, totalDistance)) {
                    volumeOverlay.onScroll(distance, totalDistance, leftScreen);
                    player.play();
                    player.release();
                }
            }

            @Override
            public void onSingleTap() {
                // A single tap only shows the overlay; gesture start needs no action.
                volumeOverlay.show();
            }
        });
    }

    public void release(){
        volumeOverlay.hide();
    }

}
