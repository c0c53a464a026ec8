package com.ixnevio.barsun_driver.mapSdk;

/**
 * A point in degrees. The map page writes points as JS arrays in [lng, lat] order, so toString and
 * parseFrom use that order, while the numeric constructor takes latitude first.
 */
public class LatLng {
    private final double latitude;
    private final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * From the two parts of a JS [lng, lat] array, in that order.
     */
    public LatLng(String longitude, String latitude) {
        this(Double.parseDouble(latitude.trim()), Double.parseDouble(longitude.trim()));
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Parses a JS array such as "[51.4044, 35.7141]" (longitude first).
     */
    public static LatLng parseFrom(String value) {
        String[] parts = value.replace("[", "").replace("]", "").replace("\"", "").split(",");
        return new LatLng(parts[0], parts[1]);
    }

    @Override
    public String toString() {
        return toString(true);
    }

    /**
     * "[lng, lat]", or "lng, lat" without the brackets, to be joined into a longer array.
     */
    public String toString(boolean brackets) {
        String pair = longitude + ", " + latitude;
        return brackets ? "[" + pair + "]" : pair;
    }
}
