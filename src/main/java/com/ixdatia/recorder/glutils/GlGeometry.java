package com.ixdatia.recorder.glutils;

/**
 * Full-screen quad for GL_TRIANGLE_STRIP: bottom-left, bottom-right, top-left, top-right.
 */
public class GlGeometry {

    public static final float[] VERTEX_COORDS = {
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f,
    };

    public static final float[] TEXTURE_COORDS = {
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f,
    };

    /**
     * Texture coordinates of the quad turned by rotation quarter turns, mirrored as asked, and
     * trimmed by offsetX / offsetY on each side.
     */
    public static float[] getTextureCoords(int rotation, boolean flipHorizontal, boolean flipVertical,
                                           float offsetX, float offsetY) {
        float[] coords = new float[8];
        int turns = ((rotation % 4) + 4) % 4;
        for (int i = 0; i < 4; i++) {
            // each quarter turn moves a corner to the next one counter-clockwise: 0->1->3->2
            int corner = i;
            for (int t = 0; t < turns; t++) {
                corner = corner == 0 ? 1 : corner == 1 ? 3 : corner == 3 ? 2 : 0;
            }
            float s = TEXTURE_COORDS[corner * 2];
            float t = TEXTURE_COORDS[corner * 2 + 1];
            if (flipHorizontal) {
                s = 1f - s;
            }
            if (flipVertical) {
                t = 1f - t;
            }
            coords[i * 2] = s == 0f ? offsetX : 1f - offsetX;
            coords[i * 2 + 1] = t == 0f ? offsetY : 1f - offsetY;
        }
        return coords;
    }
}
