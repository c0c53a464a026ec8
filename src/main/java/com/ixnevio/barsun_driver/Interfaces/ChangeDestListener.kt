/*
 * Callback that takes a latitude and longitude pair as doubles.
 */
package com.ixnevio.barsun_driver.Interfaces

interface ChangeDestListener {
    fun onCenterLocation(lat: Double, lng: Double)
}
