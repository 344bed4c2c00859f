/*
 * Holds the mention ranges of one edit text in a list plus one selected range. Lookups walk the
 * list in order and return the first hit, and getRanges hands out the list itself, so callers that
 * sort it or remove through its iterator change the stored ranges.
 */
package com.bokecc.dance.views.mentionEdit.util;

import com.bokecc.dance.views.mentionEdit.TextRange;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 为mentionEdit提供的范围管理器
 */
public class RangeManager {
    // 保存范围内的所有位置
    private ArrayList<TextRange> ranges = new ArrayList<>();
    // 被选中的区域
    private TextRange selectedRange;

    /**
     * 返回ranges的引用
     */
    public ArrayList<? extends TextRange> getRanges() {
        ensureList();
        return ranges;
    }

    /**
     * 在分集中添加一个范围
     */
    public <T extends TextRange> void add(T range) {
        ensureList();
        ranges.add(range);
    }

    /**
     * 插入range到集合index处
     */
    public <T extends TextRange> void insert(int index, T range) {
        ensureList();
        ranges.add(index, range);
    }

    /**
     * 在分集中删除一个范围
     */
    public <T extends TextRange> void remove(T range) {
        // Removes the first element equal to range; a range not in the list leaves it unchanged.
        ensureList();
        ranges.remove(range);
    }

    /**
     * 判断分集是否为空
     */
    public boolean isEmpty() {
        ensureList();
        return ranges.isEmpty();
    }

    /**
     * @return 返回集合迭代器
     */
    public Iterator<? extends TextRange> iterator() {
        ensureList();
        return ranges.iterator();
    }

    /**
     * 保证ranges集合不为空
     */
    private void ensureList() {
        if (ranges == null) {
            ranges = new ArrayList<>();
        }
    }

    /**
     * 找到第一个包含start到end区间的范围
     *
     * @param start mentionEdit起始光标
     * @param end   mentionEdit结束光标
     * @return 第一个包含start到end区间的范围 否则返回空
     */
    public TextRange findRangeAt(int start, int end) {
        // The match test is TextRange.encloses; findRangeContaining differs only in calling
        // overlapsRange.
        if (ranges == null) return null;
        for (TextRange range : ranges) {
            if (range.encloses(start, end)) {
                return range;
            }
        }
        return null;
    }

    /**
     * 找到第一个与start到end区间重叠的范围
     *
     * @param start mentionEdit起始光标
     * @param end   mentionEdit结束光标
     * @return 第一个与start到end区间重叠的范围， 否则返回空
     */
    public TextRange findRangeContaining(int start, int end) {
        if (ranges == null) return null;
        for (TextRange range : ranges) {
            if (range.overlapsRange(start, end)) {
                return range;
            }
        }
        return null;
    }

    /**
     * 如果start到end的区间的被选中则返回true 否则false
     */
    public boolean isSelectedAt(int start, int end) {
        // True only when a range is selected and matchesRange accepts this exact start and end.
        return selectedRange != null && selectedRange.matchesRange(start, end);
    }

    /**
     * 设置被选中的区间
     */
    public void setSelectedRange(TextRange selectedRange) {
        this.selectedRange = selectedRange;
    }
}
