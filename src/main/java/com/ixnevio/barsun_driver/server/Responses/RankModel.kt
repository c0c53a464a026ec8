/*
 * Pairs a type string with a RankData entry; isEtc is true for any type other than "row", null
 * included, and getRank falls back to 0.
 */
package com.ixnevio.barsun_driver.server.Responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RankModel(
        @SerializedName("type")
        @Expose
        val type: String? = null,

        @SerializedName("data")
        @Expose
        val rankData: RankData? = null
) {

    fun isEtc(): Boolean = type != "row"

    fun getRank(): Int = rankData?.rank ?: 0

}
