/*
 * Holds one ranking entry with a nullable avatar, name, rank and score. Every parameter has a
 * default, so Gson can use the no-argument constructor and a missing highlighted key stays false.
 */
package com.ixnevio.barsun_driver.server.Responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RankData(
        @SerializedName("avatar")
        @Expose
        val avatar: String? = null,

        @SerializedName("name")
        @Expose
        val name: String? = null,

        @SerializedName("rank")
        @Expose
        val rank: Int? = null,

        @SerializedName("score")
        @Expose
        val score: Int? = null,

        @SerializedName("highlighted")
        @Expose
        val highlighted: Boolean = false

)
