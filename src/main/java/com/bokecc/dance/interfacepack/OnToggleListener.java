/*
 * Single callback reporting whether something was switched open or closed.
 */
package com.bokecc.dance.interfacepack;

public interface OnToggleListener {
    void onToggle(boolean isOpen);
}
