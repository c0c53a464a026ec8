/*
 * A circle's settings with defaults. Each setter returns this, so calls chain, as in new
 * CircleOptions().setCenter(p).setRadius(250).
 */
package com.ixnevio.barsun_driver.mapSdk;

/**
 * A circle's centre, radius in metres, border (a polyline style) and fill.
 */
public class CircleOptions {
    /**
     * Until set, the centre is 0,0 and the radius 100.
     */
    protected LatLng center = new LatLng(0, 0);
    protected double radius = 100;
    /**
     * Each options object starts with a style of its own; setStyle replaces it with the caller's
     * object rather than copying it.
     */
    protected PolylineOptions.PolylineStyleOptions style = new PolylineOptions.PolylineStyleOptions();
    /**
     * A colour resource id that resourceColorToString turns into the page's colour text when the
     * circle is written.
     */
    protected int fillColor = 0;
    /**
     * Written to the page as is, with no range check.
     */
    protected double fillOpacity = 0.3;

    public LatLng getCenter() {
        return center;
    }

    public CircleOptions setCenter(LatLng center) {
        this.center = center;
        return this;
    }

    public double getRadius() {
        return radius;
    }

    public CircleOptions setRadius(double radius) {
        this.radius = radius;
        return this;
    }

    public PolylineOptions.PolylineStyleOptions getStyle() {
        return style;
    }

    public CircleOptions setStyle(PolylineOptions.PolylineStyleOptions style) {
        this.style = style;
        return this;
    }

    public int getFillColor() {
        return fillColor;
    }

    public CircleOptions setFillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public double getFillOpacity() {
        return fillOpacity;
    }

    public CircleOptions setFillOpacity(double fillOpacity) {
        this.fillOpacity = fillOpacity;
        return this;
    }
}
