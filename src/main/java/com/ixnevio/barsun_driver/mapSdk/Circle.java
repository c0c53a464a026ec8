/*
 * Writes a JS statement that adds the circle to the page's map and keeps it in a page variable.
 * The border text comes from Polyline.strokeJS, and the fill colour resource goes through
 * resourceColorToString.
 */
package com.ixnevio.barsun_driver.mapSdk;

/**
 * A circle on the page's map.
 */
public class Circle {
    /**
     * One counter for all circles, so names run circle1, circle2 and so on without repeats.
     */
    private static int count = 0;

    GooyaMap map;
    String name;
    CircleOptions options;

    public Circle(GooyaMap map, CircleOptions circleOptions) {
        this.map = map;
        this.name = "circle" + (++count);
        this.options = circleOptions;
    }

    String toJS() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("var " + name + " = map.addCircle({");
        buffer.append("center: " + options.getCenter().toString() + ",");
        buffer.append("radius: " + options.getRadius() + ",");
        buffer.append("style: {");
        buffer.append(Polyline.strokeJS(map, options.getStyle()));
        buffer.append("fillColor: '" + map.resourceColorToString(options.getFillColor()) + "',");
        buffer.append("fillOpacity: " + options.getFillOpacity() + ",");
        buffer.append("},");
        buffer.append("});");
        return buffer.toString();
    }
}
