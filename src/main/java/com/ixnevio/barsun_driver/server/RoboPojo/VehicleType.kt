package com.ixnevio.barsun_driver.server.RoboPojo

import com.google.gson.annotations.SerializedName

/**
 * The vehicle type a service asks for, with its loading and unloading minutes.
 */
data class VehicleType(

    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("loading_time")
    val loadingTime: Int = 0,
    @SerializedName("unloading_time")
    val unloadingTime: Int = 0
)
