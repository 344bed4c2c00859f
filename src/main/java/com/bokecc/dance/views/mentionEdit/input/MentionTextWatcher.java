/*
 * Keeps the stored mention ranges in step with edits: before each change it strips foreground
 * colors from replaced text, drops ranges that contain the edited stretch, and moves later ranges
 * by the change in length.
 */
package com.bokecc.dance.views.mentionEdit.input;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;

import com.bokecc.dance.views.mentionEdit.MentionEditTextSuper;
import com.bokecc.dance.views.mentionEdit.TextRange;
import com.bokecc.dance.views.mentionEdit.util.RangeManager;

import java.util.Iterator;

public class MentionTextWatcher implements TextWatcher {

    private final MentionEditTextSuper editText;
    private final RangeManager rangeManager;

    public MentionTextWatcher(MentionEditTextSuper editText) {
        this.editText = editText;
        rangeManager = this.editText.getRangeManager();
    }

    /**
     * Work is done before the change so offsets still refer to the old text; changes starting at
     * or past the end return early. Example: deleting one character at 3 gives end 4 and shift -1,
     * so a range at 10..15 is shifted to 9..14.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        Editable text = editText.getText();

        if (start >= text.length()) return;

        int end = start + count;
        int shift = after - count;

        // 清除颜色
        if (start != end && !rangeManager.isEmpty()) {
            ForegroundColorSpan[] spans = text.getSpans(start, end, ForegroundColorSpan.class);
            for (ForegroundColorSpan span : spans) {
                text.removeSpan(span);
            }
        }

        // Removal goes through the iterator so the list can change during the loop; ranges
        // starting before end that are not removed stay as they are.
        for (Iterator<? extends TextRange> i = rangeManager.iterator(); i.hasNext(); ) {
            TextRange range = i.next();

            if (range.containsRange(start, end)) {
                i.remove();
            } else if (range.getStart() >= end) {
                range.shift(shift);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
