package com.ixnevio.barsun_driver.mapSdk;

/**
 * The point of an icon that sits on the marker's position, as fractions of its width and height.
 */
public class Anchor {
    public double x;
    public double y;

    public Anchor(double x, double y) {
        this.x = x;
        this.y = y;
    }

    // [x,y]
    @Override
    public String toString() {
        // For example, new Anchor(0.5, 1.0) prints as [0.5,1.0], a JS array literal.
        return "[" + x + "," + y + "]";
    }
}
