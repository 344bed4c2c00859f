/*
 * Single no-argument callback signalling that some operation has finished.
 */
package com.bokecc.dance.interfacepack;

public interface OnCompleteListener {
    void onDone();
}
