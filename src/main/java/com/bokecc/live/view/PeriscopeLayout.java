/*
 * Hosts the like-animation hearts: each call adds a new ImageView holding one heart drawable at an
 * absolute (x, y) offset and plays an animation that ends with the view removed again. addHeart
 * plays a short burst of growing and fading. startBeizerAnimation fades and pulses the heart, then
 * either fades it out or rotates it and flies it along a quadratic curve toward the top-left while
 * shrinking; only that flying branch notifies the registered callback when it finishes. init loads
 * the drawable once and its intrinsic size sizes every heart, while onMeasure caches the layout
 * size that the random curve points in getPointF depend on.
 */
package com.bokecc.live.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.dance.R;
import com.bokecc.live.helper.BezierEvaluator;

import java.util.Random;

/**
 * 点赞动画父容器
 */
public class PeriscopeLayout extends RelativeLayout {

    private static final String TAG                  = PeriscopeLayout.class.getSimpleName();
    private              int    dHeight;                                                   //点赞图标的高
    private              int    dWidth;                                                    //点赞图标的宽
    /**
     * Holds a single drawable loaded in init; every heart ImageView shares this one Drawable
     * instance.
     */
    private              Drawable[]                        drawables;             //图片资源

    /**
     * Filled in init with the four interpolators below; getAnimator picks one of them at random
     * per heart.
     */
    private Interpolator[]                        interpolators;         //属性动画实现路径的重要插补器，用于存放以下四个插补器
    private Interpolator line                 = new LinearInterpolator();           //线性均匀变化
    private Interpolator accelerateInterpolator = new AccelerateInterpolator();   //加速
    private Interpolator decelerateInterpolator = new DecelerateInterpolator();   //减速
    private Interpolator accdec               = new AccelerateDecelerateInterpolator(); //先加速后减速
    private Random                                   random         = new Random();
    private RelativeLayout.LayoutParams              layoutParams;                                  //用于指定Child的大小、边界
    private int                                      mHeight;
    private int                                      mWidth;
    private Context                                  mContext;

    /**
     * Invoked only by AnimEndListener, and only for hearts started with needDrop true; it may stay
     * null.
     */
    public onHeartAnimEndCallback mHeartAnimEndCallback;

    //回调接口，通过set对象来实现回调，通知动画是否结束
    public interface onHeartAnimEndCallback{
        void onAnimEnd(boolean isAnimEnd);
    }

    public void setOnHeartAnimEndCallback(onHeartAnimEndCallback callback) {
        mHeartAnimEndCallback = callback;
    }

    public onHeartAnimEndCallback getHeartAnimEndCallback() {
        return mHeartAnimEndCallback;
    }

    /**
     * 动画结束的监听器，移除图标，需要掉落时通过接口回调通知外界动画的结束
     */
    private class AnimEndListener extends AnimatorListenerAdapter
    {
        /**
         * The heart view this listener removes from the layout once its animator ends.
         */
        private View     target;
        private boolean  needDrop;//是否需要掉落

        public AnimEndListener(View target, boolean needDrop)
        {
            this.target = target;
            this.needDrop = needDrop;
        }

        @Override
        public void onAnimationEnd(Animator animation)
        {
            super.onAnimationEnd(animation);
            // Removing the view here ties each heart's lifetime to the animator the listener is
            // attached to, so that animator must be the last step of the sequence or the heart
            // disappears early.
            removeView(target);
            // The callback is skipped when needDrop is false, so callers are notified only about
            // hearts that flew away and always receive true.
            if (mHeartAnimEndCallback != null && needDrop)
            {
                mHeartAnimEndCallback.onAnimEnd(needDrop);
            }
        }
    }

    public PeriscopeLayout(Context context)
    {
        super(context);
        mContext = context;
        init();
    }

    public PeriscopeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        init();
    }

    public PeriscopeLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    @TargetApi(21)
    public PeriscopeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        init();
    }

    /**
     * Loads the single heart drawable and a LayoutParams sized to its intrinsic size,
     * anchored top-left so margins act as absolute x/y offsets.
     */
    private void init()
    {
        //将资源放入drawables中，这里是点赞的一个图片资源
        drawables = new Drawable[1];
        // Loaded from the application resources once per layout instance; hearts added later reuse
        // it instead of reloading.
        Drawable drawable = getResources().getDrawable(R.drawable.icon_love_big);
        drawables[0] = drawable;
        //获取图片的宽高
        dHeight = drawables[0].getIntrinsicHeight();
        dWidth = drawables[0].getIntrinsicWidth();
        //指定上下左右的边界，这里是左上
        layoutParams = new RelativeLayout.LayoutParams(dWidth, dHeight);
        layoutParams.addRule(ALIGN_PARENT_TOP, -1);
        layoutParams.addRule(ALIGN_PARENT_LEFT, -1);
        interpolators = new Interpolator[4];
        interpolators[0] = line;
        interpolators[1] = accelerateInterpolator;
        interpolators[2] = decelerateInterpolator;
        interpolators[3] = accdec;
    }

    /**
     * Each heart gets a fresh params object because its margins are per view; reusing one instance
     * across views would make them share one position.
     */
    private RelativeLayout.LayoutParams createHeartParams()
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dWidth, dHeight);
        // Anchoring to the parent's top-left makes topMargin and leftMargin act as absolute
        // offsets from that corner.
        params.addRule(ALIGN_PARENT_TOP, -1);
        params.addRule(ALIGN_PARENT_LEFT, -1);
        return params;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //获取父容器的宽和高，后面为了点赞动画不超过父容器的范围进行随机
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    /**
     * 在指定的点位置添加图标并播放进入动画
     *
     * @param x 左边距
     * @param y 上边距
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void addHeart(int x, int y)
    {
        Log.d(TAG, "x:" + x + "  y:" + y);
        ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(drawables[0]);
        // The layoutParams field is overwritten with fresh params on every call; earlier hearts
        // keep the objects they were given.
        layoutParams = createHeartParams();
        layoutParams.topMargin = y;
        layoutParams.leftMargin = x;
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView);
        // Fades from fully opaque to invisible while scaling from 0.2 to 6 in 200 ms, then the
        // listener removes the view without a callback.
        AnimatorSet enterAnimtor = getEnterAnimtor(imageView);
        enterAnimtor.addListener(new AnimEndListener(imageView, false));
        enterAnimtor.start();
    }

    /**
     * 开始贝塞尔动画
     * 先淡入并做弹性缩放；需要掉落时旋转后沿贝塞尔曲线飞向左上角并缩小，否则淡出
     * @param x 左边距
     * @param y 上边距
     * @param needDrop 是否需要掉落
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void startBeizerAnimation(int x, int y, final boolean needDrop)
    {
        // 屏幕高度与控件高度之比较大时缩小图标
        int height = getHeight();
        // Ratio of screen height to this layout's height decides the heart size, e.g. screen 1920
        // and layout 1000 give 1.92.
        int screenHeight = AppUtils2.getScreenHeight(mContext);
        float radio = 1.0f * screenHeight / height;
        // A ratio above 1.4, as in 1.92, picks scale 0.7; a layout with zero height makes the
        // float division infinite, which also picks 0.7.
        final float scale = radio > 140 * 1.0f / 100 ? 0.70f : 1.0f;
        final ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(drawables[0]);
        layoutParams = createHeartParams();
        layoutParams.topMargin = y;
        layoutParams.leftMargin = x;
        // With a 100 px drawable and scale 0.7 the heart is laid out at 70 by 70 px, truncated by
        // the int cast.
        layoutParams.width = (int) (scale * dWidth);
        layoutParams.height = (int) (scale * dHeight);
        imageView.setLayoutParams(layoutParams);
        addView(imageView);
        Point point1 = new Point(x, y);//贝塞尔曲线起点
        // The curve ends near the top-left corner at (20, 0) whatever the start point is.
        Point point2 = new Point(20, 0);//贝塞尔曲线终点
        if (point1 == null || point2 == null)
        {
            return;
        }
        //用二阶贝塞尔估值器计算动画路径
        int controllPointY = point1.y + 100;//控制点，x为20，y为起点下方100
        // The control point is directly below the end x and 100 px below the start, so the path
        // first dips and then sweeps up to the end.
        Point conllPoint = new Point(20, controllPointY);
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new BezierEvaluator1(conllPoint), point1, point2);
        //更新参数
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                Point point = (Point) animation.getAnimatedValue();
                // setX and setY place the view absolutely in the parent while margins stay
                // unchanged, so the path is expressed in parent coordinates.
                imageView.setX(point.x);
                imageView.setY(point.y);
                invalidate();// 重绘
            }
        });
        // The scale end value targets a 50 px visual width: with a 70 px layout width it scales to
        // 50/70, about 0.714.
        ObjectAnimator animatorx = ObjectAnimator.ofFloat(imageView, View.SCALE_X, 1.0f, 50 * 1.0f / layoutParams.width);
        ObjectAnimator animatory = ObjectAnimator.ofFloat(imageView, View.SCALE_Y, 1.0f, 50 * 1.0f / layoutParams.width);
        AnimatorSet shrinkSet = new AnimatorSet();
        shrinkSet.playTogether(valueAnimator,animatorx, animatory);// 同时进行
        shrinkSet.setInterpolator(new AccelerateInterpolator());// 慢--快
        // Duration and the accelerate interpolator set on the set apply to the curve and both
        // scales alike, so the flight and the shrink finish together after 500 ms.
        shrinkSet.setDuration(500);// 无论状态如何,到达目标大小的时长都是500ms

        AnimatorSet promptlySet = new AnimatorSet();// 立即到达目标大小的集合
        // 一种从无 -> 有的视觉效果
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(imageView, View.ALPHA, 0, 1);// 透明度从0-1
        // 从0.6放大到1
        ObjectAnimator amplificationX = ObjectAnimator.ofFloat(imageView, View.SCALE_X, 0.6f, 1);// X轴方向上从0.6-1
        ObjectAnimator amplificationY = ObjectAnimator.ofFloat(imageView, View.SCALE_Y,0.6f, 1);// Y

        // Only the two scale animators get 150 ms; fadeIn keeps the default animator duration, so
        // this first step lasts as long as the longer of the two.
        amplificationX.setDuration(150).setInterpolator(new DecelerateInterpolator());// 减速插值器:快--慢
        amplificationY.setDuration(150).setInterpolator(new DecelerateInterpolator());// 减速插值器:快--慢
        promptlySet.playTogether(fadeIn, amplificationX, amplificationY);

        // 快速放大到1.4倍
        AnimatorSet shrinkSet1 = new AnimatorSet();
        // The next four sets pulse the scale 1.0 to 1.4 to 1.0 to 1.2 to 1.0, each leg 50 ms.
        ObjectAnimator animatorx1 = ObjectAnimator.ofFloat(imageView, View.SCALE_X,1.0f, 1.4f);
        ObjectAnimator animatory1 = ObjectAnimator.ofFloat(imageView, View.SCALE_Y,1.0f, 1.4f);
        animatorx1.setDuration(50);
        animatory1.setDuration(50);
        shrinkSet1.playTogether(animatorx1, animatory1);
        // 快速缩小回原大小
        AnimatorSet shrinkSet2 = new AnimatorSet();
        ObjectAnimator animatorx2 = ObjectAnimator.ofFloat(imageView, View.SCALE_X,1.4f, 1.0f);
        ObjectAnimator animatory2 = ObjectAnimator.ofFloat(imageView, View.SCALE_Y, 1.4f, 1.0f);
        animatorx2.setDuration(50);
        animatory2.setDuration(50);
        shrinkSet2.playTogether(animatorx2, animatory2);

        AnimatorSet shrinkSet3 = new AnimatorSet();
        ObjectAnimator animatorx3 = ObjectAnimator.ofFloat(imageView, View.SCALE_X,1.0f, 1.2f);
        ObjectAnimator animatory3 = ObjectAnimator.ofFloat(imageView, View.SCALE_Y,1.0f, 1.2f);
        animatorx3.setDuration(50);
        animatory3.setDuration(50);
        shrinkSet3.playTogether(animatorx3, animatory3);

        AnimatorSet shrinkSet4 = new AnimatorSet();
        ObjectAnimator animatorx4 = ObjectAnimator.ofFloat(imageView, View.SCALE_X, 1.2f, 1.0f);
        ObjectAnimator animatory4 = ObjectAnimator.ofFloat(imageView, View.SCALE_Y, 1.2f, 1.0f);
        animatorx4.setDuration(50);
        animatory4.setDuration(50);
        shrinkSet4.playTogether(animatorx4, animatory4);

        AnimatorSet shrinkSet5 = new AnimatorSet();
        // Scales from 1.0 to 1.0, which holds the heart still for 100 ms before the final step.
        ObjectAnimator animatorx5 = ObjectAnimator.ofFloat(imageView, View.SCALE_X, 1.0f, 1.0f);
        ObjectAnimator animatory5 = ObjectAnimator.ofFloat(imageView, View.SCALE_Y,1.0f, 1.0f);
        animatorx5.setDuration(100);
        animatory5.setDuration(100);
        shrinkSet5.playTogether(animatorx5, animatory5);

        // The 23 degree tilt is never reset, so the heart keeps it through the flight until it is
        // removed.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(imageView, View.ROTATION, 0, 23).setDuration(60);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(imageView, View.ALPHA, 1, 0).setDuration(400);; //在消失处有一个渐变（透明度）的动画
        AnimatorSet seekAnimatorSet = new AnimatorSet();
        // Both branches share the intro and pulses; only the last step differs, and the end
        // listener is attached to that last step so removal waits for the whole sequence.
        if(needDrop) {// 需要掉落
            shrinkSet.addListener(new AnimEndListener(imageView, needDrop));
            seekAnimatorSet.playSequentially(promptlySet,shrinkSet1, shrinkSet2, shrinkSet3, shrinkSet4, shrinkSet5,rotation, shrinkSet);
        } else {
            // A 400 ms fade ends the non-drop branch and removes the view without notifying the
            // callback.
            alpha.addListener(new AnimEndListener(imageView, needDrop));
            seekAnimatorSet.playSequentially(promptlySet,shrinkSet1, shrinkSet2, shrinkSet3, shrinkSet4, shrinkSet5, alpha);
        }
        seekAnimatorSet.start();
    }

    /**
     * 随机生成贝塞尔曲线的控制点
     * @param value y轴随机值的除数
     * @return 控制点
     */
    private PointF getPointF(int value)
    {
        PointF pointF = new PointF();
        // nextInt needs a positive bound, so the layout must be measured wider and taller than 100
        // px before this is called.
        pointF.x = random.nextInt(mWidth - 100);//减去100，为了控制不要飞出外面
        // Dividing by value pulls the point toward the top: with value 2 and height 600 the y
        // falls in 0 to 249.
        pointF.y = random.nextInt(mHeight - 100) / value;// y轴随机值除以value
        return pointF;
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private AnimatorSet getEnterAnimtor(final View target)
    {
        // Target view is faded out while it grows thirty-fold, from 0.2 to 6, over 200 ms with
        // linear timing.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(target, ALPHA, 1,0);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, SCALE_X, 0.2f, 6f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, SCALE_Y, 0.2f, 6f);
        AnimatorSet enter = new AnimatorSet();
        enter.setDuration(200);
        enter.setInterpolator(new LinearInterpolator());
        enter.playTogether(alpha, scaleX, scaleY);
        enter.setTarget(target);
        return enter;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private Animator getAnimator(View target)
    {
        // Plays the enter burst and then the curve flight, with one of the four stored
        // interpolators chosen at random for the whole set.
        AnimatorSet finalSet = new AnimatorSet();
        AnimatorSet enter = getEnterAnimtor(target);
        ValueAnimator bezierValueAnimator = getBezierValueAnimator(target);
        finalSet.playSequentially(enter);
        finalSet.playSequentially(enter, bezierValueAnimator);
        finalSet.setInterpolator(interpolators[random.nextInt(4)]);
        finalSet.setTarget(target);
        return finalSet;
    }

    private ValueAnimator getBezierValueAnimator(View target)
    {
        PointF point2 = getPointF(2);
        PointF point1 = getPointF(1);
        // Start point is horizontally centred on the bottom edge, e.g. width 1080 and a 100 px
        // heart give x 490.
        PointF pointF = new PointF((mWidth - dWidth) / 2, mHeight - dHeight);
        // The two random points go to BezierEvaluator as its first two arguments; the end point
        // sits on the top edge at a random x within the current width.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new BezierEvaluator
                (point2, point1), pointF, new PointF(random.nextInt(getWidth()), 0));
        BezierListenr bezierListenr = new BezierListenr(target);
        valueAnimator.addUpdateListener(bezierListenr);
        valueAnimator.setTarget(target);
        // The flight lasts 3000 ms, and BezierListenr fades the view over that same span.
        valueAnimator.setDuration(3000);
        return valueAnimator;
    }

    /**
     * 自定义动画的监听器
     */
    private class BezierListenr implements ValueAnimator.AnimatorUpdateListener
    {
        /**
         * View moved and faded on each frame of the curve animator.
         */
        private View target;

        public BezierListenr(View target)
        {
            this.target = target;
        }

        @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB_MR1)
        @Override
        public void onAnimationUpdate(ValueAnimator animation)
        {
            PointF pointF = (PointF) animation.getAnimatedValue();//返回动画的值
            target.setX(pointF.x);
            target.setY(pointF.y);
            // Alpha follows the raw elapsed fraction, not the interpolated value, so the fade is
            // linear in time whichever interpolator shapes the path.
            target.setAlpha(1 - animation.getAnimatedFraction());//透明度，动画过程中透明度从1-0
        }
    }

    /**
     * Quadratic curve evaluator over integer points, using the single control point given at
     * construction.
     */
    public class BezierEvaluator1 implements TypeEvaluator<Point>
    {

        /**
         * 贝塞尔曲线中的控制点（非起点和终点）
         */
        private Point controllPoint;

        public BezierEvaluator1(Point controllPoint)
        {
            this.controllPoint = controllPoint;
        }

        /**
         * 实现TypeEvaluator<Point>中的算法
         */
        @Override
        public Point evaluate(float t, Point startValue, Point endValue)
        {
            // Example: start (300, 500), control (20, 600), end (20, 0) at t = 0.5 gives x = 75 +
            // 10 + 5 = 90 and y = 125 + 300 + 0 = 425.
            int x = (int) ((1 - t) * (1 - t) * (startValue.x) + 2 * t * (1 - t) * (controllPoint.x) + t * t * (endValue.x));
            int y = (int) ((1 - t) * (1 - t) * (startValue.y) + 2 * t * (1 - t) * (controllPoint.y) + t * t * (endValue.y));
            // A new Point is returned each frame, and the casts truncate toward zero.
            return new Point(x, y);
        }
    }

    /**
     * Intrinsic drawable size, not the possibly scaled size used by startBeizerAnimation.
     */
    public int getdHeight()
    {
        return dHeight;
    }

    public int getdWidth()
    {
        return dWidth;
    }
}
