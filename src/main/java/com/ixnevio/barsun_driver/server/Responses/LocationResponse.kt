/*
 * Wraps a location endpoint's result, which Gson writes into the private result field and callers
 * read through getResult.
 */
package com.ixnevio.barsun_driver.server.Responses

import android.content.Context
import com.ixnevio.barsun_driver.server.BaseResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LocationResponse : BaseResponse<Any?>() {
    @SerializedName("result")
    @Expose
    private var result: LocationResult? = null
    /**
     * Neither processing nor validation does any work, and both always report success.
     */
    override fun process(): Boolean {
        return true
    }

    override fun innerValidate(context: Context, message: String): Boolean {
        return true
    }

    fun getResult(): LocationResult? {
        return result
    }
}
