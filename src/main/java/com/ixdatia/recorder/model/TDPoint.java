package com.ixdatia.recorder.model;

import java.util.ArrayList;

/**
 * Point类，保存一个点的三维坐标（x, y, z）。
 *
 * z坐标默认值为0。
 */
public class TDPoint {

    /** 点的x坐标 */
    public float x;

    /** 点的y坐标 */
    public float y;

    /** 点的z坐标 */
    public float z;

    /**
     *  与该点临近的点的索引。
     */
    private ArrayList<Integer> mNearPointIndices;

    /**
     * Point构造函数
     */
    public TDPoint() {
        x = 0.0f;
        y = 0.0f;
        z = 0.0f;
        // The neighbour list stays null until the first index is added.
        mNearPointIndices = null;
    }

    /**
     * Point构造函数
     *
     * @param x x坐标
     * @param y y坐标
     * @param z z坐标
     */
    public TDPoint(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.mNearPointIndices = null;
    }

    /**
     * Point更新函数
     *
     * @param x 点x坐标
     * @param y 点y坐标
     * @param z 点z坐标
     */
    public void update(float x, float y, float z) {
        // Only the coordinates change; neighbour indices are kept.
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * 坐标叠加
     *
     * @param other 叠加坐标
     * @return TDPoint 实例本身
     */
    public TDPoint add(TDPoint other) {
        // add, sub, multi and division change this point and return it for chaining. The *Other
        // methods leave it unchanged and return a new point.
        this.x += other.x;
        this.y += other.y;
        this.z += other.z;
        return this;
    }

    /**
     * 坐标相减
     *
     * @param other 另一个坐标对象
     * @return TDPoint 实例本身
     */
    public TDPoint sub(TDPoint other) {
        this.x -= other.x;
        this.y -= other.y;
        this.z -= other.z;
        return this;
    }

    /**
     * 坐标乘
     *
     * @param other 乘数
     * @return TDPoint 实例本身
     */
    public TDPoint multi(float other) {
        this.x *= other;
        this.y *= other;
        this.z *= other;
        return this;
    }

    /**
     * 坐标除
     *
     * @param other 除数
     * @return TDPoint 实例本身
     */
    public TDPoint division(float other) {
        // Float division by zero gives Infinity or NaN, not an exception.
        this.x /= other;
        this.y /= other;
        this.z /= other;
        return this;
    }

    /**
     * 坐标添加其它坐标
     *
     * @param other 另一个坐标对象
     * @return 坐标相加后的新坐标
     */
    public TDPoint addOther(TDPoint other) {
        // The new point starts with no neighbour indices; they are not carried over.
        return new TDPoint(this.x + other.x, this.y + other.y, this.z + other.z);
    }

    /**
     * 坐标减去其它坐标
     *
     * @param other 另一个坐标对象
     * @return 坐标相减后的新坐标
     */
    public TDPoint subOther(TDPoint other) {
        return new TDPoint(this.x - other.x, this.y - other.y, this.z - other.z);
    }

    /**
     * 坐标乘其它数
     *
     * @param other 乘数
     * @return 坐标相乘后的新坐标
     */
    public TDPoint multiOther(float other) {
        return new TDPoint(this.x * other, this.y * other, this.z * other);
    }

    /**
     * 坐标除其它数
     *
     * @param other 除数
     * @return 坐标相除后的新坐标
     */
    public TDPoint divisionOther(float other) {
        return new TDPoint(this.x / other, this.y / other, this.z / other);
    }

    public void addNearPointIdx(int idx) {
        if (mNearPointIndices == null) {
            mNearPointIndices = new ArrayList<Integer>();
        }
        // Duplicates are allowed and indices are not range-checked.
        mNearPointIndices.add(idx);
    }

    public void addNearPointIndices(int[] indices) {
        if (mNearPointIndices == null) {
            mNearPointIndices = new ArrayList<Integer>();
        }
        // A null array throws NullPointerException after the list has been created.
        for (int index : indices) {
            mNearPointIndices.add(index);
        }
    }

    /**
     * Returns null when no index was ever added. Otherwise returns the live list.
     */
    public ArrayList<Integer> getNearPointIndices() {
        return mNearPointIndices;
    }
}
