/*
 * Turns PolylineOptions into a map.addPolyline({...}) statement that keeps the shape in a page
 * variable. Polygon calls the same builder with its own method name and fill text.
 */
package com.ixnevio.barsun_driver.mapSdk;

/**
 * A polyline on the page's map; Polygon writes its own the same way, with a fill.
 */
public class Polyline {
    /**
     * Shared with Polygon through the kind constructor, so numbers run across both kinds:
     * polyline1, polygon2, polyline3.
     */
    private static int count = 0;

    GooyaMap map;
    String name;
    PolylineOptions options;

    public Polyline(GooyaMap map, PolylineOptions polylineOptions) {
        this(map, polylineOptions, "polyline");
    }

    Polyline(GooyaMap map, PolylineOptions options, String kind) {
        this.map = map;
        this.name = kind + (++count);
        this.options = options;
    }

    String toJS() {
        return toJS("addPolyline", "");
    }

    /**
     * method picks the page call, and fill is placed in the style block right after the stroke.
     * Polylines pass an empty fill, so their block holds the stroke alone.
     */
    String toJS(String method, String fill) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("var " + name + " = map." + method + "({");
        buffer.append("coordinate: " + options.getCoordinate().toString() + ",");
        buffer.append("style: {");
        buffer.append(strokeJS(map, options.getStyle()));
        buffer.append(fill);
        buffer.append("},");
        // zIndex, opacity and visible are written as Java prints them, such as visible: true.
        buffer.append("zIndex: " + options.getZIndex() + ",");
        buffer.append("opacity: " + options.getOpacity() + ",");
        buffer.append("visible: " + options.isVisible() + ",");
        buffer.append("});");
        return buffer.toString();
    }

    // A border's colour, opacity and weight, as polylines, polygons and circles write them.
    static String strokeJS(GooyaMap map, PolylineOptions.PolylineStyleOptions style) {
        // resourceColorToString turns the colour resource id into the page's colour text. Each
        // entry ends with a comma, so callers can append more entries.
        return "strokeColor: '" + map.resourceColorToString(style.getStrokeColor()) + "'," +
                "strokeOpacity: " + style.getStrokeOpacity() + "," +
                "strokeWeight: " + style.getStrokeWeight() + ",";
    }
}
