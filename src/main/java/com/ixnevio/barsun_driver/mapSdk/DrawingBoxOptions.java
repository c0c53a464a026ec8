package com.ixnevio.barsun_driver.mapSdk;

import com.ixnevio.barsun_driver.mapSdk.Enums.DrawingMode;

/**
 * The shapes a drawing box offers the user; all of them unless set.
 */
public class DrawingBoxOptions {
    /**
     * Every mode unless setModes is called; setModes keeps the given array itself, not a copy.
     */
    protected DrawingMode[] modes = DrawingMode.values();

    public DrawingMode[] getModes() {
        return modes;
    }

    public DrawingBoxOptions setModes(DrawingMode... modes) {
        this.modes = modes;
        return this;
    }
}
