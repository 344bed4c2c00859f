// Stand-in for the PickerView library's time picker: the platform date picker dialog, within the builder's range, reporting changes and the chosen date.
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import com.bigkoo.pickerview.d.d;
import com.bigkoo.pickerview.d.e;

import java.util.Calendar;

public class TimePickerView {

    private final DatePickerDialog mDialog;

    public TimePickerView(Context context, final e selectListener, final d changeListener, Calendar date, Calendar start, Calendar end) {
        final Calendar shown = date != null ? date : Calendar.getInstance();
        mDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (selectListener != null) selectListener.a(dateOf(year, month, dayOfMonth), view);
            }
        }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        DatePicker picker = mDialog.getDatePicker();
        if (start != null) picker.setMinDate(start.getTimeInMillis());
        if (end != null) picker.setMaxDate(end.getTimeInMillis());
        picker.init(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
                        if (changeListener != null) changeListener.a(dateOf(year, month, dayOfMonth));
                    }
                });
    }

    private static java.util.Date dateOf(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    /** Shows the picker. */
    public void c() {
        mDialog.show();
    }
}
