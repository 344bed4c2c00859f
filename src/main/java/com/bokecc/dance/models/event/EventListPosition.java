package com.bokecc.dance.models.event;

public class EventListPosition {
    private int position;

    public EventListPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
