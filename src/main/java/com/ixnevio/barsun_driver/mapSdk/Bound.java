package com.ixnevio.barsun_driver.mapSdk;

/**
 * Two corners of a map extent, as GooyaMap.setBounds writes and getBounds reads them.
 */
public class Bound {
    public LatLng StartPoint;
    public LatLng EndPoint;

    /**
     * Both corners are stored as given; nothing orders or checks them.
     */
    public Bound(LatLng StartPoint, LatLng EndPoint) {
        this.StartPoint = StartPoint;
        this.EndPoint = EndPoint;
    }
}
