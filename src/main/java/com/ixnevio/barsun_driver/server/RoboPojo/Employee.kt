package com.ixnevio.barsun_driver.server.RoboPojo

import com.google.gson.annotations.SerializedName

/**
 * The employee who registered a service.
 */
data class Employee(

    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("full_name")
    val fullName: String? = null,
    @SerializedName("mobile")
    val mobile: String? = null
)
