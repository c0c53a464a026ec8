/*
 * Maps a JSON object whose keys start with capitals, such as ID and Dates1; the SerializedName
 * values must match them exactly, and id is read as a string.
 */
package com.ixnevio.barsun_driver.server.POJO

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ServiceModel {
    @SerializedName("ID")
    @Expose
    val id: String = ""
    @SerializedName("FicheSerialNumber")
    @Expose
    val FicheSerialNumber: String = ""
    @SerializedName("CodeBargah")
    @Expose
    val CodeBargah: String = ""
    @SerializedName("Dates")
    @Expose
    val Dates: String = ""
    @SerializedName("Dates1")
    @Expose
    val Dates1: String = ""
}
