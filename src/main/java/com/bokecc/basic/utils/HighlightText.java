package com.bokecc.basic.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

/**
 * Colours every occurrence of a keyword in a text.
 */
public class HighlightText {

    private final Context context;
    private final String text;
    private final String keyword;
    private final int colorRes;
    private SpannableString result;

    public HighlightText(Context context, String text, String keyword, int colorRes) {
        this.context = context;
        this.text = text;
        this.keyword = keyword;
        this.colorRes = colorRes;
    }

    /**
     * Returns null when the text or keyword is empty or the keyword does not occur.
     */
    public HighlightText build() {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return null;
        }
        int index = text.indexOf(keyword);
        if (index < 0) {
            return null;
        }
        result = new SpannableString(text);
        int color = context.getResources().getColor(colorRes);
        while (index >= 0) {
            result.setSpan(new ForegroundColorSpan(color), index, index + keyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = text.indexOf(keyword, index + keyword.length());
        }
        return this;
    }

    public CharSequence getText() {
        return result;
    }
}
