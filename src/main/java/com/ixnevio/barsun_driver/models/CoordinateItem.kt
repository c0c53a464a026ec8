/*
 * Builds one location sample either from a platform Location fix or from a stored LocationEntity
 * row. All fields end up as Float values, and time is a string. The two constructors let fresh
 * fixes and database rows be handled the same way.
 */
package com.ixnevio.barsun_driver.models

import android.location.Location
import android.util.Log

import com.ixnevio.barsun_driver.DB.LocationEntity

class CoordinateItem {
    var speed : Float? = 0f
    var direction : Float? = 0f
    var altitude : Float? = 0f
    var latitude : Float? = 0f
    var longitude : Float? = 0f
    var time : String = ""
    var accuracy : Float? = 0f
    constructor(location: Location) {
        speed = location.speed
        direction = location.bearing
        altitude = location.altitude.toFloat()
        accuracy = location.accuracy
        latitude = location.latitude.toFloat()
        longitude = location.longitude.toFloat()
        // Converts epoch milliseconds to whole seconds by integer division, so 12345678 ms becomes
        // "12345".
        time = (location.time / 1000).toString()
        Log.i("CoordinateItemTime", "time=:${time} locationTime=${location.time} ")
    }

    constructor(location: LocationEntity) {
        // A null stored speed becomes 0f, while the other fields are copied as they are.
        speed = location.speed ?: 0f
        direction = location.direction
        altitude = location.altitude
        accuracy = location.accuracy
        latitude = location.latitude
        longitude = location.longitude
        time = location.time
    }

}
