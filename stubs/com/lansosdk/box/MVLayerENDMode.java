// Stand-in for the LanSo editor's MV layer end behaviours.
package com.lansosdk.box;

public enum MVLayerENDMode {
    LOOP, INVISIBLE
}
