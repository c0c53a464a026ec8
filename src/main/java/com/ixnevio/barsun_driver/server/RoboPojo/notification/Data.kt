package com.ixnevio.barsun_driver.server.RoboPojo.notification

import com.google.gson.annotations.SerializedName

/**
 * The payload of a notification.
 */
data class Data(

    @SerializedName("message") val message: String? = null
)
