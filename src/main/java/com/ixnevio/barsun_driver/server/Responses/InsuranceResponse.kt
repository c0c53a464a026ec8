/*
 * Holds an insurance result mapped from the response's result key. Both hooks return true, and
 * process stores nothing in shared state.
 */
package com.ixnevio.barsun_driver.server.Responses

import android.content.Context

import com.ixnevio.barsun_driver.server.BaseResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class InsuranceResponse : BaseResponse<Any>() {
    /**
     * Gson fills this through reflection, and the private setter leaves other code able only to
     * read it.
     */
    @Expose
    @SerializedName("result")
    var result: InsuranceResult? = null
        private set

    override fun innerValidate(context: Context?, message: String?): Boolean {
        return true
    }

    override fun process(): Boolean {
        return true
    }

}
