/*
 * Callbacks for a change of selected index and for a reset of the selection.
 */
package com.bokecc.dance.interfacepack;

public interface OnSelectListener {
    void onIndexChanged(int index);
    void onReset();
}
