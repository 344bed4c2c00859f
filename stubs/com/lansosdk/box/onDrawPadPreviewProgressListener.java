// Stand-in for the LanSo editor's engine (onDrawPadPreviewProgressListener): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public interface onDrawPadPreviewProgressListener {
}
