package com.ixdatia.datasdk;

import java.util.HashMap;

/**
 * 不保存 null 值的 HashMap, 可直接作为 Retrofit 的 @QueryMap.
 */
public class HashMapFilterNull<K, V> extends HashMap<K, V> {

    @Override
    public V put(K key, V value) {
        if (key == null || value == null) {
            return remove(key);
        }
        return super.put(key, value);
    }
}
