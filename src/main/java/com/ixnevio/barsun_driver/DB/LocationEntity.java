/*
 * Room row for one location fix in locationTable. The CoordinateItem constructor copies speed,
 * direction, altitude, accuracy, latitude, longitude and time from the item. It is marked @Ignore,
 * so Room builds rows it reads back through the no-argument constructor and the setters.
 */
package com.ixnevio.barsun_driver.DB;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.ixnevio.barsun_driver.models.CoordinateItem;

/**
 * One stored fix waiting in locationTable to be uploaded.
 */
@Entity(tableName = "locationTable")
public class LocationEntity {

    /**
     * Left at 0 by both constructors. With autoGenerate, Room treats 0 as unset and assigns a new
     * id on insert, so each inserted entity gets its own row.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    /**
     * The values are boxed Floats, so a column can hold NULL when the item gives null.
     */
    private Float speed;
    private Float direction;
    private Float altitude;
    private Float accuracy;
    private Float latitude;
    private Float longitude;
    /**
     * Stored as the text CoordinateItem gives, with no parsing or formatting here.
     */
    private String time;

    public LocationEntity() {
    }

    @Ignore
    public LocationEntity(CoordinateItem item) {
        this.speed = item.getSpeed();
        this.direction = item.getDirection();
        this.altitude = item.getAltitude();
        this.accuracy = item.getAccuracy();
        this.latitude = item.getLatitude();
        this.longitude = item.getLongitude();
        this.time = item.getTime();
    }

    public int getId() {
        return id;
    }

    /**
     * Room sets the stored id through this when it reads rows back.
     */
    public void setId(int id) {
        this.id = id;
    }

    public Float getSpeed() {
        return speed;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    public Float getDirection() {
        return direction;
    }

    public void setDirection(Float direction) {
        this.direction = direction;
    }

    public Float getAltitude() {
        return altitude;
    }

    public void setAltitude(Float altitude) {
        this.altitude = altitude;
    }

    public Float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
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
}
