package com.bokecc.tinyvideo.model;

import android.graphics.Typeface;

/**
 * Mutable text drawing settings. A new instance has text size 20, no padding, no offset, the
 * default typeface and enabled set to true.
 */
public class TextStyle {
    private boolean bold;
    private int strokeColor;
    private int strokeWidth;

    private int shadowColor;
    private int shadowRadius;
    /**
     * textSize has no setter, so every instance reports 20.
     */
    private int textSize = 20;
    private int lineSpacing;
    private int gravity = 0;
    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;
    /**
     * maxLength has no setter, so getMaxLength always returns 0.
     */
    private int maxLength = 0;
    /**
     * Starts as Typeface.DEFAULT rather than null, so getTypeface returns null only after
     * setTypeface(null).
     */
    private Typeface typeface = Typeface.DEFAULT;
    private String text;
    private int offsetX = 0;
    private int offsetY = 0;
    private boolean enabled = true;

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    /**
     * Padding is set only as a group of four, in left, top, right, bottom order.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    /**
     * Both offsets are always set together.
     */
    public void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
