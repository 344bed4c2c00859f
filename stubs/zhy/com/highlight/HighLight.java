// Stand-in for the zhy Highlight guide library: an overlay on the activity that dims the screen, leaves each target clear and shows its tip layout where the app's positioner puts it.
package zhy.com.highlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class HighLight {

    /** The tip's margins in the overlay: a top, b left, c right, d bottom. */
    public static class c {
        public float a;
        public float b;
        public float c;
        public float d;
    }

    private static class Light {
        final View target;
        final int tipLayoutId;
        final zhy.com.highlight.b.a positioner;
        final zhy.com.highlight.c.b shape;
        final RectF rect = new RectF();

        Light(View target, int tipLayoutId, zhy.com.highlight.b.a positioner, zhy.com.highlight.c.b shape) {
            this.target = target;
            this.tipLayoutId = tipLayoutId;
            this.positioner = positioner;
            this.shape = shape;
        }
    }

    private final Activity mActivity;
    private final List<Light> mLights = new ArrayList<>();
    private boolean mIntercept;
    private boolean mAutoRemove;
    private FrameLayout mOverlay;

    public HighLight(Context context) {
        mActivity = (Activity) context;
    }

    /** Whether the overlay takes the touches instead of the screen below. */
    public HighLight b(boolean intercept) {
        mIntercept = intercept;
        return this;
    }

    /** Whether a tap on the overlay removes it. */
    public HighLight a(boolean autoRemove) {
        mAutoRemove = autoRemove;
        return this;
    }

    public HighLight addHighLight(View target, int tipLayoutId, zhy.com.highlight.b.a positioner, zhy.com.highlight.c.b shape) {
        mLights.add(new Light(target, tipLayoutId, positioner, shape));
        return this;
    }

    public boolean c() {
        return mOverlay != null;
    }

    /** Shows the overlay. */
    public void e() {
        if (mOverlay != null) {
            return;
        }
        final ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        mOverlay = new FrameLayout(mActivity) {
            private final Paint mPaint = new Paint();

            {
                setWillNotDraw(false);
                mPaint.setColor(Color.argb(0xcc, 0, 0, 0));
            }

            @Override
            protected void onDraw(Canvas canvas) {
                Path path = new Path();
                path.setFillType(Path.FillType.EVEN_ODD);
                path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
                for (Light light : mLights) {
                    light.shape.a(path, light.rect);
                }
                canvas.drawPath(path, mPaint);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (mAutoRemove && event.getAction() == MotionEvent.ACTION_UP) {
                    f();
                }
                return mIntercept;
            }
        };
        int[] origin = new int[2];
        content.getLocationInWindow(origin);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        for (Light light : mLights) {
            int[] at = new int[2];
            light.target.getLocationInWindow(at);
            light.rect.set(at[0] - origin[0], at[1] - origin[1],
                    at[0] - origin[0] + light.target.getWidth(), at[1] - origin[1] + light.target.getHeight());
            c margins = new c();
            light.positioner.a(content.getWidth() - light.rect.right, content.getHeight() - light.rect.bottom, light.rect, margins);
            View tip = inflater.inflate(light.tipLayoutId, mOverlay, false);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = (int) margins.a;
            lp.leftMargin = (int) margins.b;
            lp.rightMargin = (int) margins.c;
            lp.bottomMargin = (int) margins.d;
            lp.gravity = (margins.c != 0 ? Gravity.RIGHT : Gravity.LEFT) | (margins.d != 0 ? Gravity.BOTTOM : Gravity.TOP);
            mOverlay.addView(tip, lp);
        }
        content.addView(mOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Removes the overlay. */
    public void f() {
        if (mOverlay != null) {
            ((ViewGroup) mOverlay.getParent()).removeView(mOverlay);
            mOverlay = null;
        }
    }
}
