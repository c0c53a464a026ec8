/*
 * Maps one bank entry from JSON; bank_id is read as a string, separate from the integer id, and
 * every field keeps its initial value when its key is missing.
 */
package com.ixnevio.barsun_driver.server.POJO

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BankType {

    @SerializedName("id")
    @Expose
    var id: Int = 0
        private set

    @SerializedName("name")
    @Expose
    val name: String = ""

    @SerializedName("bank_id")
    @Expose
    val bank_id: String = ""

    @SerializedName("logo_url")
    @Expose
    val logo_url: String = ""

    @SerializedName("created_at")
    @Expose
    val created_at: String = ""

    @SerializedName("updated_at")
    @Expose
    val updated_at: String = ""

}
