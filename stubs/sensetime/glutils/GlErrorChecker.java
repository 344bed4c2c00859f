// Stand-in for the SenseTime GL helpers' error check: logs each pending GL error after the named operation.
package sensetime.glutils;

import android.opengl.GLES20;
import android.util.Log;

public class GlErrorChecker {

    public static void checkGlError(String op) {
        for (int error; (error = GLES20.glGetError()) != GLES20.GL_NO_ERROR; ) {
            Log.e("GlErrorChecker", op + ": glError " + error);
        }
    }
}
