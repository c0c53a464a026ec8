/*
 * An info window's settings, with chainable setters. InfoWindow passes the content through
 * GooyaMap.escapeJS and writes the coordinate as [lng,lat].
 */
package com.ixnevio.barsun_driver.mapSdk;

/**
 * An info window's position and its content (text or HTML).
 */
public class InfoWindowOptions {
    /**
     * Until set, the position is 0,0 and the content empty.
     */
    protected LatLng coordinate = new LatLng(0, 0);
    protected String content = "";

    public LatLng getCoordinate() {
        return coordinate;
    }

    public InfoWindowOptions setCoordinate(LatLng coordinate) {
        this.coordinate = coordinate;
        return this;
    }

    public String getContent() {
        return content;
    }

    public InfoWindowOptions setContent(String content) {
        this.content = content;
        return this;
    }
}
