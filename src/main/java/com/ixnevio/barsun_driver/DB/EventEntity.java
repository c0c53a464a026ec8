package com.ixnevio.barsun_driver.DB;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A row of eventTable: what happened (eventType) and when, in epoch seconds (eventTime).
 */
@Entity(tableName = "eventTable")
public class EventEntity {

    @PrimaryKey(autoGenerate = true)
    private int id;
    private String eventTime;
    private String eventType;

    public EventEntity() {
    }

    /**
     * Takes the type first and the time second, the reverse of the field order, so callers must
     * pass the arguments in that order.
     */
    public EventEntity(String eventType, String eventTime) {
        this.eventType = eventType;
        this.eventTime = eventTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }
}
