/*
 * Serializes edited text plus its mention ranges back to markup: ranges are sorted, each
 * MentionRange's text is replaced by its formatter output, and the plain stretches between them
 * are kept, wrapped as escaped content tags in toHtml or left raw in toCustomerHtml. Ranges of
 * other types are skipped, so their text stays inside the surrounding plain stretch.
 */
package com.bokecc.dance.views.mentionEdit.util;

import android.text.TextUtils;

import com.bokecc.dance.views.mentionEdit.MentionRange;
import com.bokecc.dance.views.mentionEdit.TextRange;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 正文的解析工具
 */
public class MentionHtmlBuilder extends RangeManager {

    /**
     * @param contentText 包含@和话题的正文
     * @return 得到解析好的 {@link CharSequence}
     */
    public CharSequence toHtml(String contentText) {
        // With no ranges the whole text becomes one content tag, even when it is empty.
        if (isEmpty()) {
            return String.format("&nbsp;<content value='%s'></content>&nbsp;", encodeAttribute(contentText));
        }

        // getRanges returns the live list, so sorting reorders the stored ranges themselves.
        // Offsets must lie within contentText and not overlap, or substring throws. Example: "hi
        // @bob ok" with a mention at 3..7 yields a content tag for "hi ", the formatter output,
        // then a content tag for " ok".
        ArrayList<TextRange> ranges = (ArrayList<TextRange>) getRanges();
        Collections.sort(ranges);

        StringBuilder html = new StringBuilder("");
        int lastEnd = 0;
        for (TextRange range : ranges) {
            if (range instanceof MentionRange) {
                MentionRange.MentionFormatter formatter = ((MentionRange) range).getFormatter();
                CharSequence sequence = formatter.formatCharSequence();
                String contentJson = contentText.substring(lastEnd, range.getStart());
                // An empty stretch, such as between adjacent mentions, adds nothing.
                if (!TextUtils.isEmpty(contentJson)) {
                    contentJson = String.format("&nbsp;<content value='%s'></content>&nbsp;", encodeAttribute(contentJson));
                }
                html.append(contentJson);
                html.append(sequence);
                lastEnd = range.getEnd();

            }
        }

        String contentJson = contentText.substring(lastEnd);
        if (!TextUtils.isEmpty(contentJson)) {
            contentJson = String.format("&nbsp;<content value='%s'></content>&nbsp;", encodeAttribute(contentJson));
        }
        html.append(contentJson);
        return html.toString();
    }

    /**
     * Escapes quotes and markup characters so the text fits inside the single-quoted value
     * attribute.
     */
    private static String encodeAttribute(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * 将正文中的@和话题按formatCharSequenceCustomer的格式拼接
     *
     * @param contentText 包含@和话题的正文
     * @return 得到解析好的 {@link CharSequence}
     */
    public CharSequence toCustomerHtml(String contentText) {
        // 没有范围且正文为空的情况
        if (isEmpty() && TextUtils.isEmpty(contentText)) return "";

        ArrayList<TextRange> ranges = (ArrayList<TextRange>) getRanges();
        Collections.sort(ranges);

        StringBuilder html = new StringBuilder("");
        int lastEnd = 0;
        for (TextRange range : ranges) {
            if (range instanceof MentionRange) {
                MentionRange.MentionFormatter formatter = ((MentionRange) range).getFormatter();
                CharSequence sequence = formatter.formatCharSequenceCustomer();
                html.append(contentText.substring(lastEnd, range.getStart()));
                html.append(sequence);
                lastEnd = range.getEnd();
            }
        }
        html.append(contentText.substring(lastEnd));
        return html.toString();
    }
}
