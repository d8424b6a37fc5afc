/*
 * Holds a payload together with the DanmuDrawer it is tagged with; both are set once in the
 * constructor and read through getters.
 */
package com.cydero.m95xiu.phive.candy;

public class TaggedPayload {
    DanmuDrawer renderer;
    Object payload;

    public TaggedPayload(DanmuDrawer renderer, Object payload) {
        this.renderer = renderer;
        this.payload = payload;
    }

    public DanmuDrawer getRenderer() {
        return renderer;
    }

    public Object getPayload() {
        return payload;
    }
}
