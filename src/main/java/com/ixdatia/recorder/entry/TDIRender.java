package com.ixdatia.recorder.entry;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public interface TDIRender {
    void onSurfaceCreated(GL10 gl, EGLConfig config);

    void onSurfaceChanged(GL10 gl, int width, int height);

    /**
     * Returns the texture to show and record, or 0 to keep the camera texture.
     */
    int onDrawFrame(GL10 gl, int textureId);
}
