/*
 * Strips entries with empty values from a map in place, walking the key set and deleting each such
 * entry through its iterator.
 */
package com.bokecc.basic.utils;

import android.text.TextUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * 对空value的键进行删除操作
 */
public class MapUtil {
    /**
     * remove empty value in map key
     */
    public static void removeEmptyValues(Map params) {
        // Removal goes through the key-set iterator, which also removes the entry from the map and
        // avoids the ConcurrentModificationException a direct params.remove would raise. params
        // must be non-null, and its key set must support removal.
        for (Iterator it = params.keySet().iterator();
             it.hasNext(); ) {
            removeIfEmpty(params.get(it.next()), it);
        }
    }

    /**
     * 值为空时通过迭代器移除当前键
     */
    private static void removeIfEmpty(Object paraValue, Iterator it) {
        boolean needRemove = false;
        if (paraValue instanceof String) {
            if (TextUtils.isEmpty((String) paraValue)) {
                needRemove = true;
            }
        } else if (paraValue instanceof Collection) {
            Collection set = (Collection) paraValue;
            if (set == null || set.isEmpty()) {
                needRemove = true;
            }
        } else if (paraValue instanceof Map) {
            Map map = (Map) paraValue;
            if (map == null || map.isEmpty()) {
                needRemove = true;
            }
        } else if (paraValue instanceof Object[]) {
            Object[] arr = (Object[]) paraValue;
            if (arr == null || arr.length <= 0) {
                needRemove = true;
            }
        } else {
            // Values of any other type, such as numbers or primitive arrays, are removed only when
            // null.
            if (paraValue == null) {
                needRemove = true;
            }
        }
        if (needRemove) {
            it.remove();
        }
    }
}
