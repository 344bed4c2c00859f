package com.bokecc.basic.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * An ArrayAdapter over the caller's own list: clear and add change that list.
 */
public class CompatArrayAdapter<T> extends ArrayAdapter<T> {

    public CompatArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }
}
