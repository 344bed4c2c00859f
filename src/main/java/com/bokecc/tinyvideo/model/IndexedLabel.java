/*
 * Pairs a text label with an integer position; position starts at 0, label at null.
 */
package com.bokecc.tinyvideo.model;

public class IndexedLabel {
    private int position = 0;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    private String label;
}
