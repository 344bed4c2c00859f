/*
 * Holds the settings for drawing one piece of text: stroke, bold, background and color ints, size,
 * cursor, orientation, padding, length limit, typeface, the text itself, position, shadow, icon
 * and selection state, and a font name. Every accessor reads or writes its field directly, with no
 * checks or conversion. Callers fill an instance through the setters and read it back through the
 * getters.
 */
package com.bokecc.tinyvideo.model;

import android.graphics.Typeface;

/**
 * Mutable text drawing settings. A new instance has text size 20, no padding, position 0,0, the
 * default typeface and a shadow.
 */
public class TextStyle {
    /**
     * bold, stroke, background, color and cursor fields start at false or 0 because Java
     * zero-initializes them.
     */
    private boolean bold;
    private int strokeColor;
    private int strokeWidth;

    private int backgroundRes;
    private int textColorRes;
    /**
     * Read through getTextSize; this class offers no setter for it, so every instance reports 20.
     */
    private int textSize = 20;
    private int cursorRes;
    private int orientation = 0;
    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;
    /**
     * getMaxLength returns this value, and no method here changes it from 0.
     */
    private int maxLength = 0;
    /**
     * Starts as the platform default typeface rather than null, so getTypeface returns a usable
     * value before setTypeface is called. Passing null to setTypeface stores null.
     */
    private Typeface typeface = Typeface.DEFAULT;
    /**
     * null until setText is called.
     */
    private String text;
    private int positionX = 0;
    private int positionY = 0;
    private boolean shadowEnabled = true;
    /**
     * iconRes, selectedIconRes and selected are stored side by side; this class does not pick
     * between the two icons from the selected flag.
     */
    private int iconRes;
    private int selectedIconRes;
    private boolean selected;
    /**
     * Kept separately from typeface, and setting one does not update the other.
     */
    private String fontName;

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

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public int getTextColorRes() {
        return textColorRes;
    }

    public void setTextColorRes(int textColorRes) {
        this.textColorRes = textColorRes;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getCursorRes() {
        return cursorRes;
    }

    public void setCursorRes(int cursorRes) {
        this.cursorRes = cursorRes;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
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
     * All four sides are assigned together. To change one side, pass the current getters' values
     * for the other three, e.g. setPadding(getPaddingLeft(), 8, getPaddingRight(),
     * getPaddingBottom()) changes only the top.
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

    public int getPositionX() {
        return positionX;
    }

    public int getPositionY() {
        return positionY;
    }

    /**
     * Both coordinates are always set together.
     */
    public void setPosition(int x, int y) {
        this.positionX = x;
        this.positionY = y;
    }

    public boolean isShadowEnabled() {
        return shadowEnabled;
    }

    public void setShadowEnabled(boolean shadowEnabled) {
        this.shadowEnabled = shadowEnabled;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getSelectedIconRes() {
        return selectedIconRes;
    }

    public void setSelectedIconRes(int selectedIconRes) {
        this.selectedIconRes = selectedIconRes;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }
}
