/*
 * Recording progress bar that draws committed clip segments, plus the clip still in progress, as
 * coloured bars scaled so that maxDuration fills the view width. setDuration updates the
 * in-progress length and clipComplete commits it as a new segment. deleteLast and clear remove
 * segments, and each change calls invalidate so onDraw recomputes the layout. setMaxDuration must
 * set a nonzero value before drawing, since every x coordinate divides by it.
 */
package com.ixdatia.recorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.bokecc.tinyvideo.R;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class RecordTimelineView extends View {
    private String TAG = "RecordTimelineView";

    enum SegmentType {
        OFFSET,
        DURATION,
        SELECT
    }

    class Segment {
        SegmentType type = SegmentType.DURATION;
        int length;
    }

    /**
     * Committed segments in recording order. onDraw sums their lengths left to right to place each
     * bar.
     */
    private CopyOnWriteArrayList<Segment> segments = new CopyOnWriteArrayList<>();
    /**
     * The clip currently recording. It is drawn after the committed segments and is reused rather
     * than replaced.
     */
    private Segment durationSegment = new Segment();
    private Paint paint = new Paint();
    private boolean selectPending = false;
    private int duration = 0;
    private Context context;

    //时间线宽度
    private int lineWidth = 8;

    private int minDuration;
    private int maxDuration;

    private int offsetColor;
    private int backgroundColor;
    private int durationColor;
    private int selectColor;

    public RecordTimelineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public RecordTimelineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        paint.setAntiAlias(true);
        // These fields hold colour resource ids, not colour values; onDraw resolves them through
        // getResources on every draw, and a backgroundColor of 0 skips the fill.
        offsetColor = R.color.white_alpha_0;
        backgroundColor = R.color.white_alpha_0;
        durationColor = R.color.c_f44336;
        selectColor = R.color.c_f44336;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: with width 1000, maxDuration 10000 and segments of 2000 and 3000, the bars span
        // 0-200 and 200-500 px, and left ends at 5000.
        if (backgroundColor != 0) {
            canvas.drawColor(getResources().getColor(backgroundColor));
        }
        int left = 0;
        for (int i = 0; i < segments.size(); i++) {
            Segment segment = segments.get(i);

            switch (segment.type) {
                case OFFSET:
                    paint.setColor(getResources().getColor(offsetColor));
                    // OFFSET bars end at the scaled left position but start segment.length pixels
                    // earlier, while left still advances by segment.length in duration units.
                    canvas.drawRect(getWidth() * ((float) (left) / maxDuration) - segment.length
                            , 0
                            , getWidth() * ((left) / (float) maxDuration)
                            , getHeight()
                            , paint);
                    break;
                case DURATION:
                    paint.setColor(getResources().getColor(durationColor));
                    canvas.drawRect(getWidth() * (left / (float) maxDuration)
                            , 0
                            , getWidth() * ((left + segment.length) / (float) maxDuration)
                            , getHeight()
                            , paint);
                    break;
                case SELECT:
                    // SELECT only sets the paint colour and draws nothing, though its length still
                    // advances left.
                    paint.setColor(getResources().getColor(selectColor));
                    break;
                default:
                    break;
            }
            left += segment.length;
        }

        // getDuration therefore returns the committed total as of the last draw and excludes the
        // in-progress clip.
        duration = left;

        // Continuing the example, an in-progress length of 1500 draws from 500 to 650 px.
        if (durationSegment != null && durationSegment.length != 0) {

            paint.setColor(getResources().getColor(durationColor));

            canvas.drawRect(getWidth() * (left / (float) maxDuration)
                    , 0
                    , getWidth() * ((left + durationSegment.length) / (float) maxDuration)
                    , getHeight()
                    , paint);
        }

        //分割线,小于最小时长
        if ((durationSegment.length + left) < minDuration) {
            // Draws a thin minimum-length marker that is maxDuration/200 wide, using integer
            // division: with minDuration 8000 and maxDuration 10000 it spans 800 to 805 px.
            paint.setColor(getResources().getColor(offsetColor));
            canvas.drawRect(getWidth() * (minDuration / (float) maxDuration)
                    , 0
                    , getWidth() * ((minDuration + maxDuration / 200) / (float) maxDuration)
                    , getHeight()
                    , paint);
        }

    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
    }

    /**
     * The value replaces the in-progress length rather than adding to it, so callers pass the
     * clip's total elapsed length so far.
     */
    public void setDuration(int duration) {

        if (selectPending) {
            // Only the first SELECT segment found is turned back into a DURATION segment, and that
            // clears the pending flag.
            for (Segment i : segments) {
                if (i.type == SegmentType.SELECT) {
                    i.type = SegmentType.DURATION;
                    selectPending = false;
                    break;
                }
            }
        }
        durationSegment.type = SegmentType.DURATION;
        durationSegment.length = duration;

        invalidate();
    }

    public int getDuration() {
        return duration;
    }



    /**
     * Commits the in-progress length as a recorded segment.
     */
    public void clipComplete() {
        Segment segment = new Segment();
        // The new segment keeps the default DURATION type. Zeroing the in-progress length stops it
        // from being drawn twice, once as a segment and once as the live bar.
        segment.length = durationSegment.length;
        segments.add(segment);
        durationSegment.length = 0;
        invalidate();
    }

    /**
     * Drops the last recorded segment.
     */
    public void deleteLast() {
        // On an empty list nothing is removed, but the view is still invalidated.
        if (!segments.isEmpty()) {
            segments.remove(segments.size() - 1);
        }
        invalidate();
    }

    public void clear() {
        segments.clear();
        durationSegment.length = 0;
        invalidate();
    }

}
