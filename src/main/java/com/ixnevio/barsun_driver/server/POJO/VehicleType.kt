/*
 * Maps a JSON object with an integer id and a name; ActiveVehicle nests it under vehicle_type.
 */
package com.ixnevio.barsun_driver.server.POJO

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VehicleType {

    @SerializedName("id")
    @Expose
    var id: Int = 0
        private set

    @SerializedName("name")
    @Expose
    val name: String = ""

}
