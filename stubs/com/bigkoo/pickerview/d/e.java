// Stand-in for the PickerView library's date-chosen listener under its shrunk name.
package com.bigkoo.pickerview.d;

import android.view.View;

import java.util.Date;

public interface e {

    void a(Date date, View view);
}
