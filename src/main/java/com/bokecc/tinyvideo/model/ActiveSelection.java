package com.bokecc.tinyvideo.model;

/**
 * Sticky event naming the activity the user just created, so the publish page can flag it.
 */
public class ActiveSelection {
    private String activeId;

    public ActiveSelection(String activeId) {
        this.activeId = activeId;
    }

    public String getActiveId() {
        return activeId;
    }
}
