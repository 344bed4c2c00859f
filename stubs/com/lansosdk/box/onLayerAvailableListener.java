// Stand-in for the LanSo editor's engine (onLayerAvailableListener): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public interface onLayerAvailableListener {
}
