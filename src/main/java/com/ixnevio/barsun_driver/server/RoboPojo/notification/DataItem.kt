package com.ixnevio.barsun_driver.server.RoboPojo.notification

import com.google.gson.annotations.SerializedName

/**
 * One notification of the driver; readAt is null while it is unread.
 */
data class DataItem(

    @SerializedName("updated_at") val updatedAt: String? = null,
    @SerializedName("read_at") val readAt: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("id") val id: String? = null,
    @SerializedName("notifiable_id") val notifiableId: Int? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("notifiable_type") val notifiableType: String? = null,
    @SerializedName("data") val data: Data? = null
)
