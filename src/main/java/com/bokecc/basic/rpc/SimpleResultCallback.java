/*
 * Callback base that adds an optional onStart hook, which attach calls on subscribe; by default it
 * does nothing.
 */
package com.bokecc.basic.rpc;

public abstract class SimpleResultCallback<T> implements ResultCallback<T> {
    public void onStart() throws Exception {
    }
}
