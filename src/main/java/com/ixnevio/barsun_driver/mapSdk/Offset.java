package com.ixnevio.barsun_driver.mapSdk;

/**
 * A label's offset in pixels from its marker.
 */
public class Offset {
    /**
     * Public and mutable: changes after construction reach everyone holding this Offset.
     */
    public double x;
    public double y;

    public Offset(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
