/*
 * Maps a JSON object holding one url string, which is empty if the key is missing.
 */
package com.ixnevio.barsun_driver.server.POJO

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UploadImageResult {

    @SerializedName("url")
    @Expose
    val url: String = ""

}
