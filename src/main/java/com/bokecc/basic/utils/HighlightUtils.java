package com.bokecc.basic.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.bokecc.dance.R;

import java.util.List;

/**
 * Colours the given keywords in a text view's current text.
 */
public class HighlightUtils {

    public static void highlightKeywords(TextView textView, List<String> keywords) {
        if (textView == null || keywords == null || TextUtils.isEmpty(textView.getText())) {
            return;
        }
        String text = textView.getText().toString();
        SpannableString spannable = new SpannableString(textView.getText());
        int color = textView.getResources().getColor(R.color.ff7e00);
        for (String keyword : keywords) {
            if (TextUtils.isEmpty(keyword)) {
                continue;
            }
            int index = text.indexOf(keyword);
            while (index >= 0) {
                spannable.setSpan(new ForegroundColorSpan(color), index, index + keyword.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                index = text.indexOf(keyword, index + keyword.length());
            }
        }
        textView.setText(spannable);
    }
}
