package com.ixnevio.barsun_driver.mapSdk;

/**
 * A point on the map. The page writes coordinates as [longitude,latitude] (EPSG:4326), so
 * toString writes that order and the String constructor reads the page's two numbers in it.
 */
public class LatLng {
    private double latitude;
    private double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    // The page's two numbers, in its order: longitude first.
    protected LatLng(String longitude, String latitude) {
        // Swaps into the double constructor's latitude-first order; trim lets the page put spaces
        // after its commas.
        this(Double.parseDouble(latitude.trim()), Double.parseDouble(longitude.trim()));
    }

    // "[lng,lat]" as the page returns it.
    protected static LatLng parseFrom(String value) {
        // Quotes and brackets are stripped and the rest is split on commas: "[51.4,35.7]" gives
        // longitude 51.4, latitude 35.7. Fewer than two numbers throws.
        String[] parts = value.replace("\"", "").replace("[", "").replace("]", "").split(",");
        return new LatLng(parts[0], parts[1]);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    // [lng,lat]
    @Override
    public String toString() {
        return toString(true);
    }

    // Without the brackets, so two points can be written as one extent [lng,lat,lng,lat].
    public String toString(boolean brackets) {
        String s = longitude + "," + latitude;
        return brackets ? "[" + s + "]" : s;
    }
}
