// Stand-in for the LanSo editor's engine (DisabledEncodeRenderer): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class DisabledEncodeRenderer {

    public void setSize(int p0, int p1) {}

    public void init() {}

    public void release() {}
}
