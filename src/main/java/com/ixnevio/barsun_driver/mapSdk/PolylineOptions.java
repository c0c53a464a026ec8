/*
 * Holds the settings for one map polyline as a fluent builder: each setter stores one value and
 * returns the same object, so calls can be chained. Stroke colour, stroke opacity and stroke
 * weight live in a nested style object that is created with the options, so getStyle is non-null
 * unless setStyle is given null. Layer order and overall opacity default to 1.
 */
package com.ixnevio.barsun_driver.mapSdk;

public class PolylineOptions {
    protected CoordinateLine coordinate;
    protected PolylineStyleOptions style = new PolylineStyleOptions();
    protected  int zIndex = 1;
    protected double opacity = 1;

    public boolean isVisible() {
        return visible;
    }

    public PolylineOptions setVisible(boolean visible) {
        this.visible = visible;
        return  this;
    }

    /**
     * Defaults to true, so a polyline is shown unless setVisible(false) is called.
     */
    protected boolean visible = true;

    public CoordinateLine getCoordinate() {
        return coordinate;
    }

    public PolylineOptions setCoordinate(CoordinateLine coordinate) {
        this.coordinate = coordinate;
        return this;
    }

    public PolylineOptions.PolylineStyleOptions getStyle() {
        return style;
    }

    public PolylineOptions setStyle(PolylineOptions.PolylineStyleOptions style) {
        this.style = style;
        return this;
    }

    public int getZIndex() {
        return zIndex;
    }

    public PolylineOptions setZIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public double getOpacity() {
        return opacity;
    }

    public PolylineOptions setOpacity(double opacity) {
        this.opacity = opacity;
        return this;
    }

    /**
     * Stroke settings kept apart from the line itself; its setters return the style object, so a
     * chain started on it continues on the style and not on PolylineOptions.
     */
    public static class PolylineStyleOptions {
        /**
         * Colour is a plain int defaulting to 0; stroke opacity defaults to 0.7 while the outer
         * opacity defaults to 1, so both can apply at once.
         */
        protected int strokeColor = 0;
        protected double strokeOpacity=0.7;
        protected int strokeWeight = 2;

        public int getStrokeColor() {
            return strokeColor;
        }

        public PolylineStyleOptions setStrokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        public double getStrokeOpacity() {
            return strokeOpacity;
        }

        public PolylineStyleOptions setStrokeOpacity(double strokeOpacity) {
            this.strokeOpacity = strokeOpacity;
            return this;
        }

        public int getStrokeWeight() {
            return strokeWeight;
        }

        public PolylineStyleOptions setStrokeWeight(int strokeWeight) {
            this.strokeWeight = strokeWeight;
            return this;
        }
    }
}
