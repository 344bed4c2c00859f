/*
 * Holds a start/end offset pair for a stretch of editor text and tests it against selection
 * positions. Ranges sort by start offset.
 */
package com.bokecc.dance.views.mentionEdit;

import android.support.annotation.NonNull;

/**
 * @description : 保存起始位置和结束位置
 */
public class TextRange implements Comparable {

    private int start;

    private int end;

    public TextRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    /**
     * .. [ target ] ..
     * .. *** ....
     *
     * @return boolean
     */
    public boolean containsRange(int selStart, int selEnd) {
        // True when this range lies within the selection: range [3,9] with selection (2,10) gives
        // true.
        return start >= selStart && end <= selEnd;
    }

    /**
     * (1) target Range
     * .. [ .... ] ..
     * .. *** ....
     * (2) target Range
     * .. ..... [ .. ] ..
     * .... ***
     *
     * @return boolean
     */
    public boolean overlapsRange(int selStart, int selEnd) {
        // Comparisons are strict, so an edge equal to start or end does not count: (3,9) on range
        // [3,9] is false, while (5,12) is true.
        return (selStart > start && selStart < end) || (selEnd > start && selEnd < end);
    }

    /**
     * .. [ .... ] ..
     * ....  **
     *
     * @return boolean
     */
    public boolean encloses(int selStart, int selEnd) {
        return start <= selStart && end >= selEnd;
    }

    /**
     * (1)
     * [ .... ]
     * *******
     * (2)
     * [ .... ]
     * *      *
     *
     * @return boolean
     */
    public boolean matchesRange(int selStart, int selEnd) {
        // The second clause accepts the same two edges given in reverse order.
        return start == selStart && end == selEnd || start == selEnd && end == selStart;
    }

    /**
     * ... [ .. ***  .. ] ..
     */
    public int snapToBoundary(int position) {
        // Compares the distance from start with the distance to end. For range [3,9], position 5
        // gives 2−4<0, so 3; position 6 gives 3−3=0, so the tie goes to 9.
        return (position - start - (end - position) >= 0) ? end : start;
    }

    /**
     * .. **** .. [ ..] ..
     */
    public void shift(int offset) {
        // Moves both edges by the same amount; a negative offset moves the range left.
        start += offset;
        end += offset;
    }

    public int compareStart(@NonNull TextRange another) {
        return this.start - another.start;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // Comparing with an object that is not a TextRange throws ClassCastException because of
        // the cast.
        return compareStart((TextRange) o);
    }
}
