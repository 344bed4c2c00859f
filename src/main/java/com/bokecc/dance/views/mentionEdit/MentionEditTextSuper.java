/*
 * An EditText that keeps inserted mentions as colored spans the cursor cannot enter. Each
 * insertMention call inserts the mention's text, records its start and end as a MentionRange in a
 * MentionHtmlBuilder, and colors it. The builder and a MentionTextWatcher are created at
 * construction, and a MentionInputConnection, given this view, wraps each keyboard connection.
 * onSelectionChanged moves a cursor or selection that falls inside a recorded range.
 * getFormatCharSequence and its customer variant pass the plain text to the builder to produce
 * formatted output from the recorded ranges.
 */
package com.bokecc.dance.views.mentionEdit;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.bokecc.dance.views.mentionEdit.input.MentionInputConnection;
import com.bokecc.dance.views.mentionEdit.input.MentionTextWatcher;
import com.bokecc.dance.views.mentionEdit.input.Mentionable;
import com.bokecc.dance.views.mentionEdit.util.MentionHtmlBuilder;
import com.bokecc.dance.views.mentionEdit.util.RangeManager;

import java.util.ArrayList;

/**
 * @description : mention编辑器管理类，包含富文本管理，格式化管理
 */

public class MentionEditTextSuper extends AppCompatEditText {

    /**
     * Created once and reused, so repeated setText calls post the same task object.
     */
    private Runnable selectionRunnable;

    protected MentionHtmlBuilder rangeManager;

    public MentionEditTextSuper(Context context) {
        super(context);
        initialize();
    }

    public MentionEditTextSuper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MentionEditTextSuper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The keyboard talks to whatever MentionInputConnection builds around the platform
        // connection, the flag true and this view.
        return new MentionInputConnection(super.onCreateInputConnection(outAttrs), true, this);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // After any text replacement the cursor moves to the end. Posting defers this until queued
        // work has run, and the length is read when the task runs, not at this call.
        super.setText(text, type);
        if (selectionRunnable == null) {
            selectionRunnable = new Runnable() {
                @Override
                public void run() {
                    setSelection(getText().length());
                }
            };
        }
        post(selectionRunnable);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        Log.i("ceshi", "onSelectionChanged: selstart--" + selStart + "--selEnd---" + selEnd);
        // Each setSelection below changes the selection again, so this method re-enters with the
        // adjusted positions.
        if (rangeManager != null && !rangeManager.isSelectedAt(selStart, selEnd)) {
            TextRange range = rangeManager.findRangeAt(selStart, selEnd);
            if (range != null && range.getEnd() == selEnd) {
                selectedState = false;
            }
            range = rangeManager.findRangeContaining(selStart, selEnd);
            if (range != null) {
                if (selStart == selEnd) {
                    // A caret inside a mention jumps to the nearer edge, with ties going to the
                    // end; see snapToBoundary.
                    setSelection(range.snapToBoundary(selStart));
                } else {
                    // A partial selection is widened one edge per check. With range [3,9],
                    // selection 5..9 becomes 3..9, and selection 3..6 becomes 3..9.
                    if (selEnd < range.getEnd()) {
                        setSelection(selStart, range.getEnd());
                    }
                    if (selStart > range.getStart()) {
                        setSelection(range.getStart(), selEnd);
                    }
                }
            }
        }
    }

    /**
     * 插入一个mention字符串
     *
     * @param mentionable mention字符串
     */
    public void insertMention(Mentionable mentionable) {
        if (mentionable == null || isDuplicateMention(mentionable)) {
            return;
        }
        CharSequence sequence = mentionable.charSequence();
        Editable editable = getText();
        int start = getSelectionStart();
        // end is exclusive: a five-character sequence inserted at cursor 4 is recorded as range
        // [4,9).
        int end = start + sequence.length();
        // Inserting before recording means the text watcher runs while the manager does not yet
        // hold this mention.
        editable.insert(start, sequence);
        MentionRange.MentionFormatter mentionFormatter = mentionable.formatData();
        MentionRange range = new MentionRange(start, end);
        range.setFormatter(mentionFormatter);
        range.setSourceText(sequence);
        rangeManager.add(range);
        int color = mentionable.color();
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps characters typed right before or after the mention from
        // taking its color.
        editable.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 插入mention，可以实现插入在开头或者选中位置
     */
    public void insertMention(Mentionable mentionable, boolean insertHead) {
        if (mentionable == null || isDuplicateMention(mentionable)) {
            return;
        }
        CharSequence sequence = mentionable.charSequence();
        Editable editable = getText();
        // With insertHead the text goes to offset 0 and the range goes first in the manager;
        // otherwise this matches the single-argument version.
        int start = insertHead ? 0 : getSelectionStart();
        int end = start + sequence.length();
        editable.insert(start, sequence);
        MentionRange.MentionFormatter mentionFormatter = mentionable.formatData();
        MentionRange range = new MentionRange(start, end);
        range.setFormatter(mentionFormatter);
        range.setSourceText(sequence);
        if (insertHead) {
            rangeManager.insert(0, range);
        } else {
            rangeManager.add(range);
        }
        int color = mentionable.color();
        editable.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Two mentions count as the same when their formatters give equal, non-empty formatted text. A
     * missing formatter or empty formatted text never blocks insertion.
     */
    private boolean isDuplicateMention(Mentionable mentionable) {
        if (mentionable == null) {
            return false;
        }
        MentionRange.MentionFormatter data = mentionable.formatData();
        if (data == null) {
            return false;
        }
        CharSequence charSequence = data.formatCharSequence();
        if (!TextUtils.isEmpty(charSequence)) {
            ArrayList<? extends TextRange> mentions = rangeManager.getRanges();
            int size = mentions.size();
            if (size > 0) {
                for (TextRange mention : mentions) {
                    if (mention instanceof MentionRange && ((MentionRange) mention).getFormatter() != null) {
                        MentionRange mentionRange = (MentionRange) mention;
                        CharSequence oldCharSequence = mentionRange.getFormatter().formatCharSequence();
                        if (!TextUtils.isEmpty(oldCharSequence) && oldCharSequence.equals(charSequence)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 删除一个mention，需要传递mention的原始值过来
     */
    public void removeMention(CharSequence sourceText) {
        // Matching uses the exact sequence that was inserted; only the first matching range is
        // removed, then the loop stops.
        if (TextUtils.isEmpty(sourceText) || TextUtils.isEmpty(sourceText)) {
            return;
        }
        ArrayList<? extends TextRange> mentions = rangeManager.getRanges();
        int size = mentions.size();
        if (size <= 0) {
            return;
        }
        for (TextRange mention : mentions) {
            if (mention instanceof MentionRange) {
                MentionRange mentionRange = (MentionRange) mention;
                CharSequence oldSourceText = mentionRange.getSourceText();
                if (!TextUtils.isEmpty(oldSourceText) && oldSourceText.equals(sourceText)) {
                    rangeManager.remove(mention);
                    return;
                }
            }
        }
    }

    /**
     * 获取经过格式化之后的富文本
     */
    public CharSequence getFormatCharSequence() {
        String plainText = getText().toString();
        return rangeManager.toHtml(plainText);
    }

    /**
     * 获取经过格式化之后的富文本
     */
    public CharSequence getFormatCharSequenceCustomer() {
        String plainText = getText().toString();
        return rangeManager.toCustomerHtml(plainText);
    }

    private void initialize() {
        rangeManager = new MentionHtmlBuilder();
        addTextChangedListener(new MentionTextWatcher(this));
    }

    public RangeManager getRangeManager() {
        return rangeManager;
    }

    /**
     * Backs isSelected and setSelected; setSelected does not call super, so View's own selected
     * state is left as it was.
     */
    private boolean selectedState;

    @Override
    public boolean isSelected() {
        return selectedState;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selectedState = selected;
    }
}
