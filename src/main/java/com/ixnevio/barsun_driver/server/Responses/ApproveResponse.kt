/*
 * When a result is present, it becomes the current service detail in the shared UserData, and the
 * status is then refreshed.
 */
package com.ixnevio.barsun_driver.server.Responses

import android.content.Context

import com.ixnevio.barsun_driver.server.BaseResponse
import com.ixnevio.barsun_driver.server.RoboPojo.ApproveResult
import com.ixnevio.barsun_driver.user_data.ServiceDetail
import com.ixnevio.barsun_driver.user_data.UserData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApproveResponse : BaseResponse<Any>() {

    /**
     * Gson maps the JSON key "result" here, and the private setter leaves other code able only to
     * read it.
     */
    @Expose
    @SerializedName("result")
    var result: ApproveResult? = null
        private set

    /**
     * With no result, UserData stays untouched. True is returned either way, and setStatus runs
     * only after serviceDetail has been replaced.
     */
    override fun process(): Boolean {
        if( result !=null) {
            UserData.instance.serviceDetail= ServiceDetail(result!!)
            UserData.instance.setStatus()
        }

        return true
    }

    override fun innerValidate(context: Context?, message: String?): Boolean {
        return true
    }


}
