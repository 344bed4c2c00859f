// Stand-in for the LanSo editor's engine (EglWindowSurface): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class EglWindowSurface {

    public boolean isCreated() { return false; }

    public void makeCurrent() {}

    public void release() {}

    public void setPresentationTime(long p0) {}

    public void swapBuffers() {}

    public boolean isValid() { return false; }

    public boolean prepare() { return false; }

    public EglWindowSurface(EglCore p0, android.view.Surface p1, boolean p2) {}
}
