// Stand-in for the SenseTime GL helpers' quad data: a full-view triangle strip, its texture coordinates, and those coordinates rotated and flipped.
package sensetime.glutils;

public class GlVertexData {

    public static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    public static final float[] TEXTURE_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    /** The texture coordinates turned by degrees (a multiple of 90), then flipped as asked. */
    public static float[] getRotation(int degrees, boolean flipHorizontal, boolean flipVertical) {
        float[] coords = TEXTURE_COORDS.clone();
        for (int turn = ((degrees / 90) % 4 + 4) % 4; turn > 0; turn--) {
            for (int i = 0; i < coords.length; i += 2) {
                float x = coords[i];
                coords[i] = coords[i + 1];
                coords[i + 1] = 1f - x;
            }
        }
        for (int i = 0; i < coords.length; i += 2) {
            if (flipHorizontal) coords[i] = 1f - coords[i];
            if (flipVertical) coords[i + 1] = 1f - coords[i + 1];
        }
        return coords;
    }
}
