/*
 * An ordered point list that writes itself as a JS array of [lng,lat] pairs.
 */
package com.ixnevio.barsun_driver.mapSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The points of a polyline or of a polygon's ring, in order.
 */
public class CoordinateLine {
    protected List<LatLng> points = new ArrayList<>();

    public CoordinateLine(LatLng... points) {
        // The varargs are copied into this list, so later calls to add don't change the caller's
        // array.
        this.points.addAll(Arrays.asList(points));
    }

    public CoordinateLine add(LatLng point) {
        points.add(point);
        return this;
    }

    // [[lng,lat],[lng,lat],...]
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer("[");
        // A comma goes before every point but the first, and an empty line writes [].
        for (int i = 0; i < points.size(); i++) {
            if (i > 0)
                buffer.append(",");
            buffer.append(points.get(i).toString());
        }
        return buffer.append("]").toString();
    }
}
