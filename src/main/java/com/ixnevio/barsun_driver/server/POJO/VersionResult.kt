/*
 * Maps a JSON object with version, url and hash strings, each empty when its key is missing.
 */
package com.ixnevio.barsun_driver.server.POJO

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VersionResult {

    @SerializedName("version")
    @Expose
    val version: String = ""

    @SerializedName("url")
    @Expose
    val url: String = ""

    @SerializedName("hash")
    @Expose
    val hash: String = ""

}
