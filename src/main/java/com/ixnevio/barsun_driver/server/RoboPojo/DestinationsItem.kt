package com.ixnevio.barsun_driver.server.RoboPojo

import com.google.gson.annotations.SerializedName

/**
 * A destination of a service as the server sends it; location is [latitude, longitude].
 */
data class DestinationsItem(

    @SerializedName("address")
    val address: String? = null,
    @SerializedName("updated_at")
    val updatedAt: String? = null,
    @SerializedName("created_at")
    val createdAt: String? = null,
    @SerializedName("location")
    val location: List<Double>? = null,
    @SerializedName("tel")
    val tel: Any? = null,
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("payer")
    val payer: Int? = null,
    @SerializedName("order")
    val order: Int? = null
)
