/*
 * Pairs an event type with its time, both kept as strings.
 */
package com.ixnevio.barsun_driver.models

class EventItem(var type:String, var time:String)
