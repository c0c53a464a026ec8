/*
 * Enumerates four drawing shapes, each carrying a string value identical to its constant name.
 */
package com.ixnevio.barsun_driver.mapSdk.Enums;

public enum DrawingMode {
    Circle("Circle"),
    LineString("LineString"),
    Point("Point"),
    Polygon("Polygon");

    private String value;

    DrawingMode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
