// Stand-in for the LanSo editor's engine (TextureProgram): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class TextureProgram {

    public TextureProgram() {
    }

    public TextureProgram(int programType) {
    }

    public void release() {}

    public void setAlpha(float p0) {}

    public void setRed(float p0) {}

    public void setGreen(float p0) {}

    public void setBlue(float p0) {}

    public void setVisibleRect(float p0, float p1, float p2, float p3) {}

    public void setVisibleRectBorder(float p0, float p1, float p2, float p3, float p4) {}

    public void setVisibleCircle(float p0, android.graphics.PointF p1) {}

    public void setVisibleCircleBorder(float p0, float p1, float p2, float p3, float p4) {}

    public void setup(int p0, int p1, int p2, boolean p3) {}

    public int getProgramHandle() { return 0; }

    public void setTexCoordRect(float p0, float p1, float p2, float p3) {}

    public void setVideoInfo(int p0, int p1, int p2, boolean p3) {}
}
