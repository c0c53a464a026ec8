/*
 * Handles the server's reply to a price review. Gson fills the exposed "result" field, and process
 * copies it into the shared UserData service detail, then recomputes status and logs the stored
 * stop time and amount. Validation always passes.
 */
package com.ixnevio.barsun_driver.Socket.Response

import android.content.Context
import android.util.Log

import com.ixnevio.barsun_driver.server.BaseResponse
import com.ixnevio.barsun_driver.server.RoboPojo.ApproveResult
import com.ixnevio.barsun_driver.user_data.ServiceDetail
import com.ixnevio.barsun_driver.user_data.UserData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ReviewPriceResponse : BaseResponse<Any>() {
    @Expose
    @SerializedName("result")
    var result: ApproveResult? = null
        /**
         * The setter is private, so only Gson deserialization fills this field.
         */
        private set

    override fun process(): Boolean {
        // A null result leaves the previous service detail in place. setStatus still runs after
        // it.
        result?.let {
            UserData.getInstance().serviceDetail = ServiceDetail(it)
        }
        UserData.getInstance().setStatus()
        Log.i("ReviewPriceResponse",
                "stopTime= " + UserData.getInstance().serviceDetail?.stopTime + " stopTimeString=" +
                        UserData.getInstance().serviceDetail?.stopTimeString + " amount="
                + UserData.getInstance().serviceDetail?.amount + " ")
        return true
    }

    override fun innerValidate(context: Context?, message: String?): Boolean {
        return true
    }
}
