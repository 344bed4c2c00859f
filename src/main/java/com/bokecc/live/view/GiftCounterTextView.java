package com.bokecc.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class GiftCounterTextView extends TextView {

    public GiftCounterTextView(Context context) {
        super(context);
    }

    public GiftCounterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftCounterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
