// Stand-in for the LanSo editor's engine (TransformAnimation): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class TransformAnimation {

    public void applyTexCoord() {}

    public void resetTexCoord() {}

    public float getPositionX() { return 0; }

    public int getPositionY() { return 0; }

    public float getScaleX() { return 0; }

    public float getScaleY() { return 0; }

    public void setPosition(float p0, float p1) {}

    public void setScale(float p0, float p1) {}

    public void setRotate(float p0) {}

    public void setRotate(float p0, float p1, float p2, float p3) {}

    public float getRotation() { return 0; }

    public void setSize(float p0, float p1) {}

    public int draw(TextureProgram p0, float[] p1, int p2, Object p3) { return 0; }

    public TransformAnimation(Drawable2d p0) {}

    public void drawAdjusted(ColorAdjuster p0, float[] p1, int p2) {}

    public void setColor(float p0, float p1, float p2) {}

    public void resetNormalTexCood() {}

    public void setPBOTexCood() {}

    public void drawToFrameBuffer(FrameBuffer p0, int p1) {}

    public void setScaleRatio(float p0, float p1) {}

    public void setTexCoordRect(float p0, float p1, float p2, float p3) {}

    public int draw(TextureProgram p0, int p1, float[] p2, float[] p3, Object p4) { return 0; }

    public void drawTexture(TextureProgram p0, int p1, float[] p2, float[] p3, Object p4) {}

    public void setPBOTexCoord() {}

    public TransformAnimation(RectangleDrawer p0) {}

    public int b(float p0, float p1) { return 0; }

    public int a(float p0, float p1) { return 0; }

    public int a(float p0) { return 0; }

    public void a(TextureProgram p0, int p1, float[] p2, float[] p3, Object p4) {}

    public int c(float p0, float p1) { return 0; }

    public int a(FrameBuffer p0, int p1) { return 0; }
}
