/*
 * Wraps the league endpoint's result and, once processed, stores it on the UserData singleton as
 * leagueData so other code can read it.
 */
package com.ixnevio.barsun_driver.server.Responses

import android.content.Context
import com.ixnevio.barsun_driver.server.BaseResponse
import com.ixnevio.barsun_driver.user_data.UserData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LeagueResponse(@SerializedName("result") @Expose val leagueResult: LeagueResult? = null) :
    BaseResponse<Any?>() {
    /**
     * Replaces any earlier league data, with null when the response has no result, and always
     * reports success.
     */
    override fun process(): Boolean {
        UserData.getInstance().leagueData = leagueResult
        return true
    }

    override fun innerValidate(context: Context, message: String): Boolean {
        return true
    }
}
