// Stand-in for the PickerView library's time picker builder under its shrunk name; only year, month and day are picked.
package com.bigkoo.pickerview.b;

import android.content.Context;
import android.view.ViewGroup;

import com.bigkoo.pickerview.d.d;
import com.bigkoo.pickerview.d.e;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class a {

    private final Context mContext;
    private final e mSelectListener;
    private d mChangeListener;
    private Calendar mDate;
    private Calendar mStart;
    private Calendar mEnd;
    private ViewGroup mDecorView;
    private boolean[] mType;

    public a(Context context, e selectListener) {
        mContext = context;
        mSelectListener = selectListener;
    }

    /** The listener told of each change. */
    public a a(d changeListener) {
        mChangeListener = changeListener;
        return this;
    }

    /** The date shown first. */
    public a a(Calendar date) {
        mDate = date;
        return this;
    }

    /** The view the picker belongs to. */
    public a a(ViewGroup decorView) {
        mDecorView = decorView;
        return this;
    }

    /** The range of dates. */
    public a a(Calendar start, Calendar end) {
        mStart = start;
        mEnd = end;
        return this;
    }

    /** Which of year, month, day, hour, minute and second are picked. */
    public a a(boolean[] type) {
        mType = type;
        return this;
    }

    /** Builds the picker. */
    public TimePickerView a() {
        return new TimePickerView(mContext, mSelectListener, mChangeListener, mDate, mStart, mEnd);
    }
}
