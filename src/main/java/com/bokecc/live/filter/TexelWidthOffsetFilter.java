/*
 * GPU filter for the streamer whose fragment shader multiplies the vertical texture coordinate by
 * a uniform before sampling. The Java side keeps the factor in a field, looks up the uniform once
 * the program exists, and uploads the current value before every draw.
 */
package com.bokecc.live.filter;

import android.opengl.GLES20;

import com.ksyun.media.streamer.filter.imgtex.ImgTexFilter;
import com.ksyun.media.streamer.util.gles.GLRender;

/** 自定义的GPU特效：按 uTexelWidthOffset 缩放纵向纹理坐标 */
public class TexelWidthOffsetFilter extends ImgTexFilter {

    private int texelWidthHandle;

    /**
     * With the default 0.5 a fragment at y = 1.0 samples y = 0.5, so the texture range 0 to 0.5
     * stretches over the whole output height.
     */
    private float texelWidthOffset = 0.5f;

    public TexelWidthOffsetFilter(GLRender glRender) {
        super(glRender,
                "uniform mat4 uTexMatrix;\n" +
                        "attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "void main() {\n" +
                        "    gl_Position = aPosition;\n" +
                        "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
                        "}\n",
                "precision mediump float;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "uniform  float greenplus;\n" +
                        "uniform float uTexelWidthOffset;\n" +
                        "void main() {\n" +
                        "   vec4 tc = texture2D(sTexture, vec2(vTextureCoord.x,vTextureCoord.y * uTexelWidthOffset));\n" +
                        "    gl_FragColor = tc;\n" +
                        "}\n");
    }

    /**
     * Only stores the value; it reaches the GPU at the next draw.
     */
    public void setTexelWidthOffset(float value) {
        texelWidthOffset = value;
    }

    @Override
    public void onInitialized() {
        // mProgramId is valid only after the program is built, so the handle is fetched here
        // rather than in the constructor.
        texelWidthHandle = GLES20.glGetUniformLocation(mProgramId, "uTexelWidthOffset");
        GLES20.glUniform1f(texelWidthHandle,texelWidthOffset);
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Sent again every frame so changes made through the setter since the last draw take
        // effect.
        GLES20.glUniform1f(texelWidthHandle,texelWidthOffset);
    }
}
