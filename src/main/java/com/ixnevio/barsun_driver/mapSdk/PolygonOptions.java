package com.ixnevio.barsun_driver.mapSdk;

/**
 * A polyline's options (the coordinate line is the ring) with a fill colour resource and opacity.
 */
public class PolygonOptions extends PolylineOptions {
    /**
     * A colour resource id, which the map turns into a colour string; 0 until set.
     */
    protected int fillColor = 0;
    /**
     * 0.3 by default, so the map shows through the fill.
     */
    protected double fillOpacity = 0.3;

    public int getFillColor() {
        return fillColor;
    }

    public PolygonOptions setFillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public double getFillOpacity() {
        return fillOpacity;
    }

    public PolygonOptions setFillOpacity(double fillOpacity) {
        this.fillOpacity = fillOpacity;
        return this;
    }
}
