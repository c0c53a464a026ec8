/*
 * Copies name and id from the server vehicle type; loadingTime and unloadingTime start at 0.
 */
package com.ixnevio.barsun_driver.user_data

class VehicleType(vehicleType: com.ixnevio.barsun_driver.server.POJO.VehicleType) {
    var id = 0

    var name: String = ""

    var unloadingTime = 0

    var loadingTime = 0

    init {
        name = vehicleType.name
        id = vehicleType.id
    }
}
