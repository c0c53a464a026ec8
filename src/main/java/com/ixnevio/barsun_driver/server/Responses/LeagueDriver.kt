/*
 * Describes the driver shown alongside the league standings, read by Gson from the driver object
 * inside LeagueResult.
 */
package com.ixnevio.barsun_driver.server.Responses

import com.ixnevio.barsun_driver.server.POJO.VehicleType
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * nationalIdNo alone is declared non-nullable and defaults to an empty string when its key is
 * absent.
 */
data class LeagueDriver (
    @SerializedName("first_name") @Expose val firstName : String? = null,
    @SerializedName("last_name") @Expose val lastName : String? = null,
    @SerializedName("avatar_url") @Expose val avatarUrl : String? = null,
    @SerializedName("vehicle_type") @Expose val vehicleType : VehicleType? = null,
    @SerializedName("national_id_no") @Expose val nationalIdNo : String = "",
    @SerializedName("date_of_employment") @Expose val dateOfEmployment : String? = null,
    @SerializedName("days_since_employment") @Expose val daysSinceEmployment : Int? = null
)
