/*
 * Groups the driver, league summary and rank rows for the league view, and myIndexPosition finds
 * which rank row is highlighted.
 */
package com.ixnevio.barsun_driver.server.Responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LeagueResult (
    @SerializedName("driver") @Expose val driver : LeagueDriver? = null,
    @SerializedName("league") @Expose val league : League? = null,
    @SerializedName("ranks") @Expose val ranks : List<RankModel> = mutableListOf(),
) {
    /**
     * It is never reset, so when no row is highlighted it keeps its earlier value.
     */
    var myIndex:Int = 0

    // Stores the index of the last highlighted rank in myIndex and returns it
    val myIndexPosition:Int
        get() {
            // The last highlighted row wins, so if rows 1 and 3 are highlighted the result is 3.
            ranks.forEachIndexed { index, rankModel ->
                val rankData = rankModel.rankData
                if ((rankData != null) && rankData.highlighted) myIndex = index
            }
            return myIndex
        }
}
