/*
 * Stores the paged open services in UserData. Page 1 replaces the whole Services object, and each
 * later page is appended to the one already there, so pages are expected to arrive in order from
 * page 1.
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

class OpenServiceResponse : BaseResponse<Any>() {
    @SerializedName("result")
    @Expose
    val serviceResult: ServiceResult? = null

    override fun process(): Boolean {
        if (serviceResult != null) {
            Log.i(TAG, " serviceResult process opened size =" + serviceResult.data?.size + "  ")
            // If openServices is still null, a later page is dropped by the safe call, and a later
            // page needs non-null data for addData.
            if (serviceResult.currentPage == 1) {
                UserData.getInstance().openServices = Services(serviceResult)
            } else
                UserData.getInstance().openServices?.addData(serviceResult.data!!)
        } else {
            Log.i(TAG, " serviceResult is null")
        }
        return true
    }

    override fun innerValidate(context: Context, message: String): Boolean {
        return false
    }

    companion object {
        private val TAG = "serviceResult"
    }

}
