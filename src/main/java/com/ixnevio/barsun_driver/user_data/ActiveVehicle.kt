/*
 * Copies the server's active vehicle record into a mutable user-side object.
 */
package com.ixnevio.barsun_driver.user_data

import android.util.Log

class ActiveVehicle {
    var plaque: String = ""
    var vehicle_type: VehicleType?=null
    var id:Int=0

    /**
     * If the argument is null, the defaults stay (id 0, empty plaque), and vehicle_type is only
     * set when the server record carries one.
     */
    constructor(activeVehicle: com.ixnevio.barsun_driver.server.POJO.ActiveVehicle?) {
        if(activeVehicle!=null){
            Log.i("plaque", "activeVehicle is not null id=${activeVehicle.id} plaqe=${activeVehicle.plaque}")
            id=activeVehicle.id
            plaque=activeVehicle.plaque
            if(activeVehicle.vehicle_type!=null)
                vehicle_type= VehicleType(activeVehicle.vehicle_type!!)
        }
        else Log.i("plaque", "activeVehicle is  null")
    }
}
