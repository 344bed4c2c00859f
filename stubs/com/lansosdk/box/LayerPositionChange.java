// Stand-in for the LanSo editor's engine (LayerPositionChange): a layer move: type 0 to a position, type 1 swapped with another layer.
package com.lansosdk.box;

public class LayerPositionChange {

    public final int type;
    public final Layer layer;
    public final int position;
    public final Layer otherLayer;

    public LayerPositionChange(Layer layer, int position) {
        this.type = 0;
        this.layer = layer;
        this.position = position;
        this.otherLayer = null;
    }

    public LayerPositionChange(Layer layer, Layer otherLayer) {
        this.type = 1;
        this.layer = layer;
        this.position = -1;
        this.otherLayer = otherLayer;
    }
}
