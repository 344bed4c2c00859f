// Stand-in for the ratio-layout library's FrameLayout: once given a ratio, the side not taken as datum is measured from the other.
package net.soulwolf.widget.ratiolayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import net.soulwolf.widget.ratiolayout.RatioDatumMode;

public class RatioFrameLayout extends FrameLayout {

    private RatioDatumMode mDatum;
    private float mWidthRatio;
    private float mHeightRatio;

    public RatioFrameLayout(Context context) {
        super(context);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAspectRatio(RatioDatumMode datum, float widthRatio, float heightRatio) {
        mDatum = datum;
        mWidthRatio = widthRatio;
        mHeightRatio = heightRatio;
        requestLayout();
    }

    /** setAspectRatio under its shrunk name. */
    public void a(RatioDatumMode datum, float widthRatio, float heightRatio) {
        setAspectRatio(datum, widthRatio, heightRatio);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDatum == RatioDatumMode.DATUM_WIDTH && mWidthRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * mHeightRatio / mWidthRatio), MeasureSpec.EXACTLY);
        } else if (mDatum == RatioDatumMode.DATUM_HEIGHT && mHeightRatio > 0) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (height * mWidthRatio / mHeightRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
