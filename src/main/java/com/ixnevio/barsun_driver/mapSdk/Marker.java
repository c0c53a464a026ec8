package com.ixnevio.barsun_driver.mapSdk;

/**
 * A marker on the page's map, held there in a variable of its own name. Its Icon and Title
 * send their changes to the page through refreshIcon and refreshTitle.
 */
public class Marker {
    /**
     * Shared by all markers so each page variable is unique: marker1, marker2, and so on.
     */
    private static int count = 0;

    GooyaMap map;
    String name;
    LatLng coordinate;
    Icon icon;
    Title title;

    public Marker(GooyaMap map, MarkerOptions markerOptions) {
        this.map = map;
        this.name = "marker" + (++count);
        this.coordinate = markerOptions.getCoordinate();
        // Icon and title exist only when their options were given; refreshIcon and refreshTitle
        // need them set.
        if (markerOptions.getIcon() != null)
            icon = new Icon(this, markerOptions.getIcon());
        if (markerOptions.getTitle() != null)
            title = new Title(this, markerOptions.getTitle());
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    public Icon getIcon() {
        return icon;
    }

    public Title getTitle() {
        return title;
    }

    String toJS() {
        StringBuffer buffer = new StringBuffer();
        // Later calls reach this marker through the page variable declared here, so toJS must run
        // on the page before any refresh.
        buffer.append("var " + name + " = map.addMarker({");
        buffer.append("coordinate: " + coordinate.toString() + ",");
        if (icon != null)
            buffer.append(icon.toJS(map));
        if (title != null)
            buffer.append(title.toJS(map));
        buffer.append("});");
        return buffer.toString();
    }

    // An icon whose address is "" is sent empty, which takes it off the marker.
    void refreshIcon() {
        // Passing false writes the icon as a value to hand to setIcon, not as a field of
        // addMarker's options.
        map.executeJavascript(name + ".setIcon(" + icon.toJS(false, map) + ");", null);
    }

    // Likewise a title whose text is "".
    void refreshTitle() {
        map.executeJavascript(name + ".setLabel(" + title.toJS(false, map) + ");", null);
    }
}
