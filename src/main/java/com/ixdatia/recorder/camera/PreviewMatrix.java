/*
 * Maps camera coordinates spanning -1000 to 1000 on each axis onto preview pixels, keeping the
 * inverse so preview points map back.
 */
package com.ixdatia.recorder.camera;

import android.graphics.Matrix;

/**
 * 保存相机坐标到预览坐标变换的逆矩阵
 */
public class PreviewMatrix {
    private int width;
    private int height;

    private Matrix inverseMatrix = new Matrix();

    public void updateMatrix(int previewWidth, int previewHeight, boolean isFrontCamera, int degrees) {
        width = previewWidth;
        height = previewHeight;

        Matrix transform = new Matrix();
        buildMatrix(transform, isFrontCamera, degrees, width, height);

        transform.invert(inverseMatrix);
    }

    public void buildMatrix(Matrix transform, boolean isFrontCamera, int degrees, int width, int height) {
        transform.setScale(isFrontCamera ? -1 : 1, 1);
        transform.postRotate(degrees);
        // With width 1000, height 2000, back camera and 0 degrees, corner (1000,1000) scales to
        // (500,1000), then translates to (1000,2000).
        transform.postScale(width / 2000f, height / 2000f);
        transform.postTranslate(width / 2f, height / 2f);
    }
}
