/*
 * Gson fills these three nullable fields from the JSON keys id, pending_at and pending_time, and a
 * missing key leaves its field null.
 */
package com.ixnevio.barsun_driver.server.Responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LocationResult {
    @SerializedName("id")
    @Expose
    val id: Int? = null
    @SerializedName("pending_at")
    @Expose
    val pending_at: String? = null
    @SerializedName("pending_time")
    @Expose
    val pending_time: Int? = null
}
