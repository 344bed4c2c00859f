package com.bokecc.live.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bokecc.dance.R;
import com.bokecc.live.helper.BezierEvaluator;

import java.util.Random;

public class FlowLikeView extends RelativeLayout {

    private Random random = new Random();

    public FlowLikeView(Context context) {
        super(context);
    }

    public FlowLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLikeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addLikeView(int x) {
        Drawable drawable = getResources().getDrawable(R.drawable.live_live_heart);
        final ImageView heart = new ImageView(getContext());
        heart.setImageDrawable(drawable);
        addView(heart, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        int[] location = new int[2];
        getLocationInWindow(location);
        int width = Math.max(getWidth(), 1);
        int height = Math.max(getHeight(), 1);
        PointF start = new PointF(x - location[0], height - drawable.getIntrinsicHeight());
        PointF end = new PointF(random.nextInt(width), 0);
        PointF control1 = new PointF(random.nextInt(width), random.nextInt(height) / 2f + height / 2f);
        PointF control2 = new PointF(random.nextInt(width), random.nextInt(height) / 2f);

        ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(control1, control2), start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF point = (PointF) animation.getAnimatedValue();
                heart.setX(point.x);
                heart.setY(point.y);
                heart.setAlpha(1 - animation.getAnimatedFraction());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(heart);
            }
        });
        animator.setDuration(3000);
        animator.start();
    }
}
