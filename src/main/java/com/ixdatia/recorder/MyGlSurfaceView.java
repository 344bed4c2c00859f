/*
 * GLSurfaceView that remembers the renderer passed to setRenderer. It forwards window visibility
 * changes to GLSurfaceView only once a renderer is set.
 */
package com.ixdatia.recorder;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

public class MyGlSurfaceView extends GLSurfaceView {
    private static final String TAG = MyGlSurfaceView.class.getName();
    private Renderer renderer;

    public MyGlSurfaceView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Before setRenderer is called, visibility changes are dropped entirely, including the
        // superclass handling.
        if (renderer != null) {
            super.onWindowVisibilityChanged(visibility);
            Log.d(TAG, "onWindowVisibilityChanged");
        }
    }

    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
        this.renderer = renderer;
        Log.d(TAG, "setRender");
    }


}
