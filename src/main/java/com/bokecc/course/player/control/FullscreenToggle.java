/*
 * Switches a player between an inline portrait layout and a landscape fullscreen layout when the
 * given button is clicked. The click listener reads state and calls enterFullscreen or
 * exitFullscreen. Each of these swaps the button icon and shows or hides the status bar through
 * ScreenUtils. Each also requests an orientation, sets or clears the window flags, resizes the
 * container and records the new state. Either method can be called directly, and isFullscreen
 * reports the current state.
 */
package com.bokecc.course.player.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.dance.R;

public class FullscreenToggle {
    private ImageView button;
    private Activity activity;
    private View container;
    /**
     * 1 means inline and 2 means fullscreen; it starts at 1, so the first click enters fullscreen.
     */
    private int state = 1;

    public FullscreenToggle(Activity activity, ImageView button, View container) {
        this.activity = activity;
        this.button = button;
        this.container = container;

        this.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(state == 1)
                    enterFullscreen();
                else
                    exitFullscreen();
            }
        });
    }

    public boolean isFullscreen(){
        return state == 2;
    }

    @SuppressLint("InlinedApi")
    public void enterFullscreen() {
        try {
            button.setImageResource(R.drawable.icon_minimize);
            ScreenUtils.hideStatusBar(activity);
            // Sensor landscape lets the device turn to either landscape direction; older platforms
            // get the fixed landscape orientation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                activity.setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            // The container is sized from the screen dimensions reported at the moment this runs,
            // using FrameLayout params, which fit a container whose parent is a FrameLayout.
            FrameLayout.LayoutParams matchParams = new FrameLayout.LayoutParams(
                    ScreenUtils.getScreenWidth(activity) ,
                    ScreenUtils.getScreenHeight(activity));
            container.setLayoutParams(matchParams);
            // The state is set last, so if an earlier step throws, the catch leaves the state
            // unchanged and the next click tries to enter fullscreen again.
            state = 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void exitFullscreen() {
        try {
            button.setImageResource(R.drawable.icon_maximize);
            ScreenUtils.showStatusBar(activity);
            activity.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setSystemUiVisibility replaces the whole flag value, so afterwards only the
                // light-status-bar flag is set.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

            // This gives a 16:9 box at full width: on a 1080-pixel-wide screen the height is
            // 1080*9/16 = 607, with integer division dropping the fraction.
            FrameLayout.LayoutParams matchParams = new FrameLayout.LayoutParams(
                    ScreenUtils.getScreenWidth(activity),
                    ScreenUtils.getScreenWidth(activity) * 9 / 16);
            matchParams.setMargins(0, 0, 0, 0);
            container.setLayoutParams(matchParams);
            state = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
