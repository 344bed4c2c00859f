// Stand-in for the SenseTime beauty engine: keeps the beauty parameters (six, 0..1) as set; nothing is rendered.
package sensetime.thinbody;

public class BeautyEngine {

    private final float[] mParams = new float[6];

    public float[] getBeautyParams() {
        return mParams.clone();
    }

    public void setBeautyParam(int index, float value) {
        mParams[index] = value;
    }
}
