package com.bokecc.tinyvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay for the camera's touch hints (focus, zoom) over the preview; reset hides it.
 */
public class CameraHintView extends View {

    public CameraHintView(Context context) {
        super(context);
    }

    public CameraHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void reset() {
        setVisibility(INVISIBLE);
        invalidate();
    }
}
