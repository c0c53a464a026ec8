/*
 * Maps a JSON object whose only field, url, defaults to an empty string.
 */
package com.ixnevio.barsun_driver.server.POJO

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class InvoiceResult {
    @SerializedName("url")
    @Expose
    val url: String = ""
}
