// Stand-in for the LanSo editor's engine (ColorAdjuster): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class ColorAdjuster {

    public void release() {}

    public void setGreen(float p0) {}

    public void setRed(float p0) {}

    public void setBlue(float p0) {}

    public void setAlpha(float p0) {}
}
