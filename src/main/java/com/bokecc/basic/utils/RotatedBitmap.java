/*
 * Pairs a bitmap with a rotation in degrees. From these it derives the size the bitmap takes once
 * rotated, and a Matrix that draws it rotated about its centre within that size.
 */
package com.bokecc.basic.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotatedBitmap {

    //封装对象的bitmap
    private Bitmap bitmap;

    //旋转量（角度）
    private int rotation;

    //构造方法，依bitmap构造RotaedBitmap
    public RotatedBitmap(Bitmap bitmap){
        this.bitmap = bitmap;
        rotation = 0;
    }

    //设置旋转量
    public void setRotation(int rotation){
        this.rotation = rotation;
    }

    //获得原始bitmap
    public Bitmap getBitmap(){
        return bitmap;
    }

    //设置bitmap
    public void setBitmap(Bitmap bitmap){
        this.bitmap = bitmap;
    }

    //获取旋转矩阵
    public Matrix getRotatedMatrix(){
        Matrix matrix = new Matrix();
        
        // Worked example: a 200×100 bitmap at 90 degrees is shifted by (-100, -50) to centre it on
        // the origin, rotated, then shifted by (50, 100), the centre of the 100×200 display size.
        // Rotation 0 leaves the identity matrix.
        if(rotation != 0){
	
	        //将原图中心移到原点（宽高除以2）
	        matrix.preTranslate(-(bitmap.getWidth() / 2), -(bitmap.getHeight() / 2));
	        //绕原点旋转
	        matrix.postRotate(rotation);
	        //将原图中心点与中心点对齐
	        matrix.postTranslate(getDisplayWidth() / 2, getDisplayHeight() / 2);
        }
        
        return matrix;
    }

    //判断是否旋转了90度或270度
    public boolean isRotated90(){
        // Integer division: 90 gives 1 and 270 gives 3, both odd; 180 gives 2, which is even; -90
        // gives -1, which is also non-zero. Rotations that are not a multiple of 90 are judged by
        // their truncated quotient.
        return (rotation / 90) % 2 != 0;
    }

    //获取旋转后的高
    public int getDisplayHeight(){
        return isRotated90() ? bitmap.getWidth() : bitmap.getHeight();
    }

    //获取旋转后的宽
    public int getDisplayWidth(){
        return isRotated90() ? bitmap.getHeight() : bitmap.getWidth();
    }
}
