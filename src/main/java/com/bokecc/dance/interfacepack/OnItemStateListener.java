/*
 * Reports a checked-state change for an item by index and exposes an integer state.
 */
package com.bokecc.dance.interfacepack;

public interface OnItemStateListener {
    void onStateChanged(int index, boolean checked);
    int getState();
}
