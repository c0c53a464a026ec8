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
        return temp();
    }

    public String getApiKey() {
        return apiKey;
    }

    public GooyaMapBuilder setApiKey(String apiKey) {
        this.apiKey = apiKey;
        return temp();
    }

    public GooyaMapBuilder temp(){
        return this;
    }
}
