/*
 * Maps stored EventEntity rows into EventItem values one by one, keeping input order. Empty input
 * gives an empty events list.
 */
package com.ixnevio.barsun_driver.models

import com.ixnevio.barsun_driver.DB.EventEntity

class EventModel(input: List<EventEntity>) {
    var events: List<EventItem>;
    init {
        val list : ArrayList<EventItem> = ArrayList<EventItem>()
        for (item:EventEntity in input) {
            val type : String = item.eventType
            val time: String = item.eventTime
            list.add(EventItem(type,time))

        }
        events = list
    }
}
