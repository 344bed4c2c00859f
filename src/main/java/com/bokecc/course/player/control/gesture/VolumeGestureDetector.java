package com.bokecc.course.player.control.gesture;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class VolumeGestureDetector {
    private static final int MODE_NONE = 0;
    private static final int MODE_VOLUME = 1;
    private static final int MODE_BRIGHTNESS = 2;
    private static final int MODE_SEEK = 3;

    private Activity activity;
    private int mode = MODE_NONE;

    public VolumeGestureDetector(Activity activity) {
        this.activity = activity;
    }

    public void attach(final View view, final GestureListener listener) {
        final GestureDetector detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mode = MODE_NONE;
                listener.onGestureStart();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                listener.onSingleTap();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (e1 == null || view.getWidth() == 0 || view.getHeight() == 0) {
                    return false;
                }
                float deltaX = e2.getX() - e1.getX();
                float deltaY = e1.getY() - e2.getY();
                boolean leftScreen = e1.getX() < view.getWidth() / 2f;
                if (mode == MODE_NONE) {
                    if (Math.abs(deltaX) > Math.abs(deltaY)) {
                        mode = MODE_SEEK;
                    } else {
                        mode = leftScreen ? MODE_BRIGHTNESS : MODE_VOLUME;
                    }
                }
                if (mode == MODE_SEEK) {
                    listener.onSeekScroll(deltaX, view.getWidth(), leftScreen);
                } else if (mode == MODE_VOLUME) {
                    listener.onVolumeScroll(deltaY / view.getHeight());
                } else {
                    listener.onBrightnessScroll(deltaY / view.getHeight());
                }
                return true;
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    listener.onGestureEnd();
                }
                return true;
            }
        });
    }

    public interface GestureListener {
        void onGestureStart();

        void onGestureEnd();

        void onVolumeScroll(float percent);

        void onBrightnessScroll(float percent);

        void onSeekScroll(float distance, float totalDistance, boolean leftScreen);

        void onSingleTap();
    }
}
