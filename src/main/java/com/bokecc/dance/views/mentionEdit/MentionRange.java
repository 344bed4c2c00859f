/*
 * A TextRange that also carries the inserted mention text and a formatter that supplies two
 * formatted forms of the mention.
 */
package com.bokecc.dance.views.mentionEdit;

/**
 * @description : 带有格式化数据的mention范围
 */
public class MentionRange extends TextRange {

    /**
     * 对mention输入的字符进行格式化
     */
    private MentionFormatter formatter;

    /**
     * The exact sequence inserted; removeMention finds a range by comparing against it.
     */
    private CharSequence sourceText;

    public MentionRange(int start, int end) {
        super(start, end);
    }

    public MentionFormatter getFormatter() {
        return formatter;
    }

    public void setFormatter(MentionFormatter formatter) {
        this.formatter = formatter;
    }

    public CharSequence getSourceText() {
        return sourceText;
    }

    public void setSourceText(CharSequence sourceText) {
        this.sourceText = sourceText;
    }

    /**
     * 格式化接口
     */
    public interface MentionFormatter {
        /**
         * MentionEditTextSuper compares this value to reject duplicate mentions.
         */
        CharSequence formatCharSequence();

        CharSequence formatCharSequenceCustomer();
    }
}
