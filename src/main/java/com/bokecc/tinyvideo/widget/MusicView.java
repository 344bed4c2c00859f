package com.bokecc.tinyvideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin bar over the player showing the last value it was given: the volume out of its maximum,
 * or the play position out of the duration.
 */
public class MusicView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float fraction;

    public MusicView(Context context) {
        super(context);
    }

    public MusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVolume(int maxVolume, int currentVolume) {
        setFraction(currentVolume, maxVolume);
    }

    public void setProgress(int currentTime, int totalTime) {
        setFraction(currentTime, totalTime);
    }

    private void setFraction(int value, int max) {
        fraction = max > 0 ? Math.max(0f, Math.min(1f, (float) value / max)) : 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0x66ffffff);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, getWidth() * fraction, getHeight(), paint);
    }
}
