// Stand-in for the LanSo editor's engine (EglCore): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class EglCore {

    public EglCore(Object p0, int p1) {}

    public void release() {}
}
