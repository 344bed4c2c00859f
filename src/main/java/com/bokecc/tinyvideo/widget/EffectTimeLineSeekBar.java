package com.bokecc.tinyvideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.bokecc.tinyvideo.model.EffectItemModel;

import java.util.List;

/**
 * The editor's time line: a SeekBar over the video that paints each chosen effect's span in the
 * effect's color.
 */
public class EffectTimeLineSeekBar extends SeekBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<EffectItemModel> effects;
    private long duration;

    public EffectTimeLineSeekBar(Context context) {
        super(context);
    }

    public EffectTimeLineSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEffectItemList(List<EffectItemModel> effects) {
        this.effects = effects;
        invalidate();
    }

    public void setDuration(long durationMs) {
        duration = durationMs;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (effects != null && duration > 0) {
            float left = getPaddingLeft();
            float width = getWidth() - getPaddingLeft() - getPaddingRight();
            for (EffectItemModel effect : effects) {
                paint.setColor(getResources().getColor(effect.getColor()));
                float start = left + width * Math.min(1f, (float) effect.getStartTime() / duration);
                float end = left + width * Math.min(1f, (float) effect.getEndTime() / duration);
                canvas.drawRect(start, getPaddingTop(), end, getHeight() - getPaddingBottom(), paint);
            }
        }
        super.onDraw(canvas);
    }
}
