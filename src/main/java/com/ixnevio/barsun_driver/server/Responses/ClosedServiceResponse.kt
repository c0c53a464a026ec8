/*
 * Feeds one page of closed services into the shared UserData. The first page starts a fresh
 * collection, and every later page is appended to it. A missing result is only logged, and process
 * returns true in all cases.
 */
package com.ixnevio.barsun_driver.server.Responses

import android.content.Context
import android.util.Log

import com.ixnevio.barsun_driver.server.BaseResponse
import com.ixnevio.barsun_driver.server.RoboPojo.service.ServiceResult
import com.ixnevio.barsun_driver.user_data.UserData
import com.ixnevio.barsun_driver.user_data.service.Services
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ClosedServiceResponse : BaseResponse<Any>() {
    companion object {
        private const val TAG = "serviceResult"
    }
    @Expose
    @SerializedName("result")
    var serviceResult: ServiceResult? = null
        private set


    override fun innerValidate(context: Context, message: String): Boolean {
        return false
    }

    override fun process(): Boolean {
        if(serviceResult != null) {
            Log.i(TAG," serviceResult process closed size =" + serviceResult!!.data?.size)
            // Page 1 replaces closedServices with a new Services, so older pages are dropped. Page
            // 2 or later calls addData, which is skipped while closedServices is null and requires
            // data to be non-null.
            if(serviceResult?.currentPage == 1) {
                UserData.instance.closedServices = Services(serviceResult!!)
            } else {
                UserData.instance.closedServices?.addData(serviceResult!!.data!!)
            }

        } else {
            Log.i(TAG," serviceResult is null" )
        }
        return true
    }

}
