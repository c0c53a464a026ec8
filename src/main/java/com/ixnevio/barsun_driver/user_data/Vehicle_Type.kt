/*
 * Copies the name, id and loading and unloading times from the server-side vehicle type into
 * mutable fields, so every property is set at construction.
 */
package com.ixnevio.barsun_driver.user_data

class Vehicle_Type(vehicleType: com.ixnevio.barsun_driver.server.RoboPojo.VehicleType) {
    var name: String
    var loadingTime: Int
    var unloadingTime: Int
    var id: Int



    init {
        name = ""
        loadingTime=vehicleType.loadingTime
        name = vehicleType.name
        unloadingTime = vehicleType.unloadingTime
        id = vehicleType.id
    }
}
