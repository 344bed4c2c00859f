/*
 * Lets the user drag and fling the child with id rl_live_component_parent sideways, and passes
 * double taps on to a listener. Every touch goes first to a GestureDetector: a fast rightward
 * fling slides the container off by the screen width, and a leftward fling brings it back only
 * when it was slid away. Touches the detector does not handle drive a manual drag that follows the
 * finger to the right of the origin and springs back to 0 on release or cancel. mLastPosition, set
 * only when a fling animation ends, is the state shared between the two paths.
 */
package com.bokecc.live.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.dance.R;

public class SlideGoneRelativeLayout extends RelativeLayout {
    /** Invalid pointer ID. */
    public static final int INVALID_POINTER_ID = -1;

    /**
     * Id of the pointer followed during a drag; ACTION_DOWN sets it and ACTION_POINTER_UP hands it
     * to another finger.
     */
    private int mActivePointerId = INVALID_POINTER_ID;

    private GestureDetector mGestureDetector;
    private DoubleTapListener mDoubleTapListener;
    
    /**
     * Minimum horizontal distance in pixels between the fling's down and up events, despite the
     * name.
     */
    private int verticalMinDistance = 20;

    /**
     * Minimum horizontal fling speed, in pixels per second as GestureDetector reports it.
     */
    private int minVelocity = 10;
    
    /**
     * 0 while the container is in place and 1 after it has been flung off to the right.
     */
    private int mLastPosition = 0;
    
    public SlideGoneRelativeLayout(Context context) {
        super(context);
        init();
    }

    public SlideGoneRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public SlideGoneRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private int mTouchSlop;

    private int mScreenWidth;

    private float mLastTouchX;

    private float mLastTouchY;

    /**
     * True once movement from the last recorded point passes the touch slop; cleared on up, on
     * cancel, or when the detector handles an event.
     */
    private boolean mDragging;
    
    public void setDoubleTapListener(DoubleTapListener listener) {
        mDoubleTapListener = listener;
    }
    
    private void init() {
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        // Screen width is read once here and used as the off-screen distance for a right fling.
        mScreenWidth = AppUtils2.getScreenWidth(getContext());
        mGestureDetector = new GestureDetector(getContext(),new GestureListener());
    }

    private View mVContainer;
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up after inflation; if the id is not among this layout's views, onTouchEvent
        // ignores all touches.
        mVContainer = findViewById(R.id.rl_live_component_parent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean retValue = true;

        // Returning false here makes the layout decline the gesture so other views can handle it.
        if (mVContainer == null) {
            return false;
        }

        // When the detector reports the event handled, e.g. a fling that started an animation,
        // drag state is reset and the manual handling below is skipped for that event.
        if (mGestureDetector.onTouchEvent(ev)) {
            mDragging = false;
            mActivePointerId = INVALID_POINTER_ID;
            return retValue;
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // On a down event the acting pointer is the only one, so its index and position
                // start the drag.
                final int pointerIndex = ev.getActionIndex();
                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);

                mLastTouchX = x;
                mLastTouchY = y;
                mActivePointerId = ev.getPointerId(pointerIndex);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Find the index of the active pointer and fetch its position
                final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);

                // The last point moves only while dragging, so before the slop is passed dx
                // measures the whole distance from the down point.
                final float dx = x - mLastTouchX, dy = y - mLastTouchY;

                // Example: slop 8, finger moves 5 then 10 px right; the second move gives dx 10,
                // starts the drag and shifts the container by the full 10 px.
                if (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
                    mDragging = true;
                }

                if (mDragging) {
                    // Follow the finger, never moving left of the origin
                    float translationX = mVContainer.getTranslationX();
                    float tempTranslationX = translationX + dx;
                    // Clamping at 0 lets the container be dragged right of its resting place but
                    // never left of it.
                    if (tempTranslationX < 0) {
                        tempTranslationX = 0;
                    }
                    mVContainer.setTranslationX(tempTranslationX);
                    // Updating the last point only while dragging makes each later move add just
                    // its own step.
                    mLastTouchX = x;
                    mLastTouchY = y;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if(mDragging){
                    mDragging = false;
                    mActivePointerId = INVALID_POINTER_ID;
                    // Only an actual drag triggers the 200 ms animation back to translation 0; a
                    // tap or sub-slop move changes nothing.
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mVContainer, "translationX", mVContainer.getX(), 0);
                    objectAnimator.setDuration(200);
                    objectAnimator.start();
                    objectAnimator.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Only a redraw is requested at the end; mLastPosition is unchanged
                            // because a drag never counts as slid away.
                            postInvalidate();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }
                    });
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                // A cancelled gesture springs back the same way as a release, with the same 200 ms
                // animation.
                if(mDragging){
                    mDragging = false;
                    mActivePointerId = INVALID_POINTER_ID;
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mVContainer, "translationX", mVContainer.getX(), 0);
                    objectAnimator.setDuration(200);
                    objectAnimator.start();
                    objectAnimator.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            postInvalidate();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }
                    });
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = ev.getActionIndex();
                final int pointerId = ev.getPointerId(pointerIndex);

                // Only the lifting of the followed finger needs handling; other fingers leaving do
                // not affect the drag.
                if (pointerId == mActivePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    // With the lifted pointer at index 0 the finger at index 1 takes over, and
                    // otherwise index 0 does; its position becomes the new reference so the
                    // container does not jump.
                    mLastTouchX = ev.getX(newPointerIndex);
                    mLastTouchY = ev.getY(newPointerIndex);
                    mActivePointerId = ev.getPointerId(newPointerIndex);
                }
                break;
            }
        }

        return retValue;
    }
    
    /**
     * Converts double taps into listener calls and horizontal flings into slide animations of the
     * container.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.d("onDoubleTap", "double click");
            // The listener is optional; without one a double tap is only logged.
            if(mDoubleTapListener != null) {
                mDoubleTapListener.onDoubleTap(e);
            }
            // The result comes from the base listener, so how the detector reports a double tap as
            // handled follows its default behaviour.
            return super.onDoubleTap(e);
        }
        
        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, float velocityX, float velocityY) {
            ObjectAnimator animation = null;
            // Starting x for the slide animation, read from the container before either direction
            // is chosen.
            float viewX = mVContainer.getX();
            final int curPosition;
            Log.d("slide_gone_fling", "Fling with " + velocityX + ", " + velocityY + " lastX " + mLastTouchX + " viewX =" + viewX);
            // The container is switched to a hardware layer before it is animated.
            if(mVContainer != null) {
                mVContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            // 监测到左滑
            if (e1.getX() - e2.getX() > verticalMinDistance 
                    && Math.abs(velocityX) > minVelocity) {
                // A left fling only acts when the container is slid away, bringing it back to 0.
                if(mLastPosition == 1) {
                    curPosition = 0;
                    animation = ObjectAnimator.ofFloat(mVContainer, "translationX", viewX, 0);
                    Log.d("slide_gone_fling", "Fling with left");
                } else {
                    // A left fling while already in place returns false, so onTouchEvent continues
                    // with its own drag handling.
                    return false;
                }
            }
            // 监测到右滑
            else if (e2.getX() - e1.getX() > verticalMinDistance 
                    && Math.abs(velocityX) > minVelocity) {
                // Example: down at x 100, up at x 400, velocity 1500 passes both thresholds, so
                // the container slides out to the screen width.
                curPosition = 1;
                Log.d("slide_gone_fling", "Fling with right");
                animation = ObjectAnimator.ofFloat(mVContainer, "translationX", viewX, mScreenWidth);
            }
            else {
                // Too short or too slow: nothing moves, and false leaves the fling unhandled.
                curPosition = 0;
                animation = null;
            }
            // The duration is 300 ms; the listener is added after start, on the same thread,
            // before the animation can finish.
            if(animation != null) {
               animation.setDuration(300);
               animation.start();
               animation.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                   
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Position is committed only when the animation finishes, so a second fling
                    // during the animation still sees the old state.
                    mLastPosition = curPosition;
                    postInvalidate();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            }
            // True only when a slide began; onTouchEvent then resets the drag and consumes the
            // event.
            return animation != null;
        }
    }

    /**
     * Receives every double tap detected on this layout, with the event that completed it.
     */
    public interface DoubleTapListener {
        void onDoubleTap(MotionEvent e);
    }
    
    
    
}
