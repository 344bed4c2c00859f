package com.bokecc.danceshow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Crop progress (0..100): a ring of radius outRadius whose inside fills as a fan, clockwise from
 * the top. The circle's box starts at the offset.
 */
public class FanProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float outRadius;
    private float offsetX;
    private float offsetY;
    private float outStrokeWidth;
    private int progress;

    public FanProgressBar(Context context) {
        super(context);
    }

    public FanProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOutRadius(float outRadius) {
        this.outRadius = outRadius;
        invalidate();
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        invalidate();
    }

    public void setOutStrokeWidth(float outStrokeWidth) {
        this.outStrokeWidth = outStrokeWidth;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        oval.set(offsetX, offsetY, offsetX + outRadius * 2, offsetY + outRadius * 2);
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outStrokeWidth);
        canvas.drawOval(oval, paint);
        paint.setStyle(Paint.Style.FILL);
        float inset = outStrokeWidth;
        oval.inset(inset, inset);
        canvas.drawArc(oval, -90, 360f * progress / 100, true, paint);
    }
}
