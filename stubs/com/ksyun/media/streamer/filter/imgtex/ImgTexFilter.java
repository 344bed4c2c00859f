// Stand-in for the KSYun streamer's shader filter: keeps the shaders; with no GL rendering the program is never built (mProgramId stays 0) and the hooks are never called.
package com.ksyun.media.streamer.filter.imgtex;

import com.ksyun.media.streamer.util.gles.GLRender;

public class ImgTexFilter extends ImgTexFilterBase {

    protected int mProgramId;
    private final String mVertexShader;
    private final String mFragmentShader;

    public ImgTexFilter(GLRender glRender, String vertexShader, String fragmentShader) {
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
    }

    protected void onInitialized() {
    }

    protected void onDrawArraysPre() {
    }
}
