/*
 * Uses Polyline's statement builder, adding the fill colour and opacity to the style block.
 */
package com.ixnevio.barsun_driver.mapSdk;

/**
 * A filled polygon on the page's map.
 */
public class Polygon extends Polyline {

    /**
     * Uses Polyline's counter, so after polyline1 the next polygon is named polygon2.
     */
    public Polygon(GooyaMap map, PolygonOptions polygonOptions) {
        super(map, polygonOptions, "polygon");
    }

    @Override
    String toJS() {
        PolygonOptions polygonOptions = (PolygonOptions) options;
        return toJS("addPolygon",
                "fillColor: '" + map.resourceColorToString(polygonOptions.getFillColor()) + "'," +
                "fillOpacity: " + polygonOptions.getFillOpacity() + ",");
    }
}
