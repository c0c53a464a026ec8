package com.ixnevio.barsun_driver.mapSdk;

/**
 * An info window on the page's map. The content is pasted into a single-quoted JS literal as is.
 */
public class InfoWindow {
    /**
     * Counts windows made in this process so each gets its own page variable: infoWindow1,
     * infoWindow2, and so on.
     */
    private static int count = 0;

    GooyaMap map;
    String name;
    InfoWindowOptions options;

    public InfoWindow(GooyaMap map, InfoWindowOptions infoWindowOptions) {
        this.map = map;
        this.name = "infoWindow" + (++count);
        this.options = infoWindowOptions;
    }

    String toJS() {
        return "var " + name + " = map.addInfoWindow({" +
                "coordinate: " + options.getCoordinate().toString() + "," +
                "content: '" + GooyaMap.escapeJS(options.getContent()) + "'," +
                "});";
    }
}
