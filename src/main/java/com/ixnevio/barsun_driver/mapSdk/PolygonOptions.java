package com.ixnevio.barsun_driver.mapSdk;

/**
 * A polyline's options (the coordinate line is the ring) with a fill colour resource and opacity.
 */
public class PolygonOptions extends PolylineOptions {
    protected int fillColor = 0;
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

    // The polyline setters again, returning PolygonOptions so a chain can end in addPolygon.
    @Override
    public PolygonOptions setCoordinate(CoordinateLine coordinate) {
        super.setCoordinate(coordinate);
        return this;
    }

    @Override
    public PolygonOptions setStyle(PolylineStyleOptions style) {
        super.setStyle(style);
        return this;
    }

    @Override
    public PolygonOptions setZIndex(int zIndex) {
        super.setZIndex(zIndex);
        return this;
    }

    @Override
    public PolygonOptions setOpacity(double opacity) {
        super.setOpacity(opacity);
        return this;
    }

    @Override
    public PolygonOptions setVisible(boolean visible) {
        super.setVisible(visible);
        return this;
    }
}
