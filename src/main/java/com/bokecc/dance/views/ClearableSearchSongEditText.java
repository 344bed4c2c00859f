package com.bokecc.dance.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The search box of the tiny-video song search; it behaves as ClearableEditText.
 */
public class ClearableSearchSongEditText extends ClearableEditText {

    public ClearableSearchSongEditText(Context context) {
        super(context);
    }

    public ClearableSearchSongEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
