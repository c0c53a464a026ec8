/*
 * A Room entity mapped to delayTable, with one column per field. Room builds rows through the
 * no-argument constructor and the setters. App code uses the @Ignore constructor, which fills
 * position, time and service status and leaves the three distance fields null.
 */
package com.ixnevio.barsun_driver.DB;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * One detected stop (a minute spent within 50 m of one point), kept in delayTable until uploaded.
 */
@Entity(tableName = "delayTable")
public class DelayEntity {

    /**
     * With autoGenerate, an id of 0 counts as unset, and SQLite assigns the next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    /**
     * Boxed so that a missing coordinate can be stored as NULL.
     */
    private Float latitude;
    private Float longitude;
    private String time;
    private String serviceStatus;
    private Integer lastDelayDistance;
    private Integer last5DelayDistance;
    private Integer last10DelayDistance;
    /**
     * Initialized here, so rows built with either constructor start as not sent; because the field
     * is boxed, it can still be set to null.
     */
    private Boolean isSend = false;

    public DelayEntity() {
    }

    @Ignore
    public DelayEntity(Float latitude, Float longitude, String time, String serviceStatus) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
        this.serviceStatus = serviceStatus;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Float getLatitude() {
        return latitude;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public Float getLongitude() {
        return longitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(String serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public Integer getLastDelayDistance() {
        return lastDelayDistance;
    }

    public void setLastDelayDistance(Integer lastDelayDistance) {
        this.lastDelayDistance = lastDelayDistance;
    }

    public Integer getLast5DelayDistance() {
        return last5DelayDistance;
    }

    public void setLast5DelayDistance(Integer last5DelayDistance) {
        this.last5DelayDistance = last5DelayDistance;
    }

    public Integer getLast10DelayDistance() {
        return last10DelayDistance;
    }

    public void setLast10DelayDistance(Integer last10DelayDistance) {
        this.last10DelayDistance = last10DelayDistance;
    }

    public Boolean getIsSend() {
        return isSend;
    }

    public void setIsSend(Boolean isSend) {
        this.isSend = isSend;
    }
}
