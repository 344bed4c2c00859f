/*
 * Turns custom tags met by Html.fromHtml into spans: content tags append their value attribute as
 * plain text, while tag and user tags drop a zero-width TagBean marker when they open and, when
 * they close, swap that marker for a clickable span over the text appended in between. A listener,
 * if given, hears about each parsed tag, user and non-empty content, and later about clicks on the
 * spans. Tag names are matched without regard to case.
 */
package com.bokecc.dance.views.mentionEdit.span;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;

import com.bokecc.basic.utils.LogUtils;
import com.bokecc.dance.views.mentionEdit.util.XmlAttributes;

import java.util.Map;

import org.xml.sax.XMLReader;

/**
 * 解析带html标签样式的文本
 * <p>
 * 目前支持解析单独文本、单独话题和单独艾特
 */
public class MentionTagHandler implements Html.TagHandler {

    /**
     * 解析标签时候的回调监听器
     */
    private TagListener listener;

    public MentionTagHandler() {

    }

    public MentionTagHandler(TagListener listener) {
        this.listener = listener;
    }

    /**
     * Attributes are read on the opening tag; the marker sits at the current end of output so the
     * closing call can measure what was appended since.
     */
    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if ((tag.toLowerCase().equals("tag") || tag.toLowerCase().equals("user"))) {
            if (opening) {
                Map<String, String> attr = XmlAttributes.getAttributeMap(tag, output, xmlReader);
                String id = attr.get("id");
                String name = attr.get("name");
                String type = attr.get("type");
                output.setSpan(new TagBean(name, id, type), output.length(), output.length(),
                        17);
                if (listener != null) {
                    if (tag.toLowerCase().equals("tag"))
                        listener.onTagAdded(id, name);
                    if (tag.toLowerCase().equals("user"))
                        listener.onUserAdded(id, name);
                }
            } else {
                applyTagSpan(tag, output, xmlReader);
            }
        } else if (tag.toLowerCase().equals("content") && opening) {
            String xx = XmlAttributes.getAttribute(xmlReader, "value");
            output.append(xx);
            if (!TextUtils.isEmpty(xx) && listener != null) {
                listener.onContentAdded(xx);
            }
        }
    }

    /**
     * Returns the last span of the given kind over the whole text, or null when there is none.
     */
    private Object findLastSpan(Spanned text, Class kind) {
        Object[] spans = text.getSpans(0, text.length(), kind);
        if (spans.length == 0)
            return null;
        return spans[spans.length - 1];
    }

    private void applyTagSpan(String tag, Editable output, XMLReader xmlReader) {
        int len = output.length();
        Object obj = findLastSpan(output, TagBean.class);
        int where = output.getSpanStart(obj);
        output.removeSpan(obj);
        Log.e("AAA", "where:" + where + ",len:" + len);
        if (where != len) {
            final TagBean tagBean = (TagBean) obj;
            if (tagBean == null || tagBean.getName() == null) return;
            // 给话题添加点击事件和样式
            if (tagBean.getName().contains("#")) {
                output.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        LogUtils.log("tag","onClick: " + tagBean.toString());
                        if (tagBean != null && listener != null) {
                            listener.onTagClicked(tagBean);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // A fixed color and no underline replace the default link look.
                        ds.setColor(Color.parseColor("#FF9800"));
                        ds.setUnderlineText(false);
                    }
                }, where, len, 33);

                // 如果是粗体
                if (!TextUtils.isEmpty(tagBean.getType()) && "bold".equals(tagBean.getType())) {
                    // Bold applies only to '#' names whose type attribute equals bold.
                    output.setSpan(new StyleSpan(Typeface.BOLD), where, len, 33);
                }
            } else if (tagBean.getName().contains("@")) {
                output.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        LogUtils.log("tag","onClick: " + tagBean.toString());
                        if (tagBean != null && listener != null) {
                            listener.onUserClicked(tagBean);

                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor("#2aa9f5"));
                        ds.setUnderlineText(false);
                    }
                }, where, len, 33);
            }
        }
    }

    /**
     * The added callbacks fire while parsing; the clicked ones fire from a span's onClick.
     */
    public interface TagListener {
        void onTagAdded(String id, String name);

        void onUserAdded(String id, String name);

        void onTagClicked(TagBean tagBean);

        void onUserClicked(TagBean tagBean);

        void onContentAdded(String content);
    }
}
