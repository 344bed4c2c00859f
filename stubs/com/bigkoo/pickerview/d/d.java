// Stand-in for the PickerView library's date-changed listener under its shrunk name.
package com.bigkoo.pickerview.d;

import java.util.Date;

public interface d {

    void a(Date date);
}
