/*
 * Server response wrapper whose validation and processing hooks both accept unconditionally,
 * carrying a parsed invoice result.
 */
package com.ixnevio.barsun_driver.server.Responses

import android.content.Context

import com.ixnevio.barsun_driver.server.BaseResponse
import com.ixnevio.barsun_driver.server.POJO.InvoiceResult
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class InvoiceResponse : BaseResponse<Any>() {
    override fun innerValidate(context: Context, message: String): Boolean {
        return true
    }

    override fun process(): Boolean {
        return true
    }

    @SerializedName("result")
    @Expose
    var invoiceResult: InvoiceResult? = null
        /**
         * Gson fills this by reflection. It stays null when the JSON has no result key.
         */
        private set
}
