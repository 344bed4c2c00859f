package com.bokecc.dance.views;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The overlay a guide highlight is drawn on.
 */
public class HighlightView extends FrameLayout {

    public HighlightView(Context context) {
        super(context);
    }
}
