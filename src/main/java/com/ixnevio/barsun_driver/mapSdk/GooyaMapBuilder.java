/*
 * Stores a map center, API key and full-screen flag, which defaults to false; setters return the
 * same builder through self() so calls chain.
 */
package com.ixnevio.barsun_driver.mapSdk;

public class GooyaMapBuilder {
    LatLng center;
    String apiKey;
    Boolean fullscreenControl = false;



    public LatLng getCenter(LatLng center) {
        return this.center;
    }

    public GooyaMapBuilder setCenter(LatLng center) {
        this.center = center;
        return self();
    }

    public String getApiKey() {
        return apiKey;
    }

    public GooyaMapBuilder setApiKey(String apiKey) {
        this.apiKey = apiKey;
        return self();
    }

    public GooyaMapBuilder self(){
        return this;
    }
}
