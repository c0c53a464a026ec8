package com.ixnevio.barsun_driver.mapSdk;

/**
 * A marker's position, icon and title. The position starts at 0,0, which GooyaMap.addMarker
 * refuses; icon and title are left out unless set.
 */
public class MarkerOptions {
    protected LatLng coordinate = new LatLng(0, 0);
    /**
     * Null leaves the icon or title out, and Marker then keeps no Icon or Title for it.
     */
    protected IconOptions icon = null;
    protected TitleOptions title = null;

    public LatLng getCoordinate() {
        return coordinate;
    }

    /**
     * Stored as given, not copied.
     */
    public MarkerOptions setCoordinate(LatLng coordinate) {
        this.coordinate = coordinate;
        return this;
    }

    public IconOptions getIcon() {
        return icon;
    }

    public MarkerOptions setIcon(IconOptions icon) {
        this.icon = icon;
        return this;
    }

    public TitleOptions getTitle() {
        return title;
    }

    public MarkerOptions setTitle(TitleOptions title) {
        this.title = title;
        return this;
    }
}
