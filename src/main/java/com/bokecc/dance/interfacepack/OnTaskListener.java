/*
 * Paired no-argument callbacks marking the start and the stop of some task.
 */
package com.bokecc.dance.interfacepack;

public interface OnTaskListener {
    void onStart();
    void onStop();
}
