/*
 * Applies the driver data from the response to shared state. It builds the Driver, sets service
 * readiness and stores the dialog config and driver id in SharedPreference. It then either
 * restores the active service or resets the state to NONE. A missing result is only logged, and
 * process returns true regardless.
 */
package com.ixnevio.barsun_driver.server.Responses

import android.content.Context
import android.util.Log

import com.ixnevio.barsun_driver.Utils.SharedPreference
import com.ixnevio.barsun_driver.enums.AppState
import com.ixnevio.barsun_driver.server.BaseResponse
import com.ixnevio.barsun_driver.server.POJO.GetDataResult
import com.ixnevio.barsun_driver.user_data.Driver
import com.ixnevio.barsun_driver.user_data.ServiceDetail
import com.ixnevio.barsun_driver.user_data.UserData
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetDataResponse : BaseResponse<Any>() {
    companion object {
        private const val TAG = "PgetDataResponse"
    }
    @Expose
    @SerializedName("result")
    var getDataResult: GetDataResult? = null
        private set


    override fun innerValidate(context: Context?,message: String?): Boolean {
        return false
    }

    override fun process(): Boolean {
        if(getDataResult != null) {
            UserData.instance.driver = Driver(getDataResult!!)
            // A null available value counts as not ready.
            UserData.instance.readyForService = UserData.instance.driver?.available ?: false

            if(getDataResult?.show_dialog?.config != null){
                // The config object is saved as a JSON string through Gson, and only when both
                // show_dialog and its config are present.
                val serverDialogConfig = Gson().toJson(getDataResult?.show_dialog!!.config)
                Log.i("configDebugServerD","config=" + serverDialogConfig)
                SharedPreference.setServerDialogConfig(serverDialogConfig,context)
            }
            // id must be non-null here, or the !! throws before the active service is handled.
            SharedPreference.setDriverId(getDataResult!!.id!!,context)

            // With an active service, the detail is installed and setStatus runs after it. Without
            // one, serviceStatus is set straight to NONE.
            if(getDataResult?.active_service != null) {
                Log.i("active_service","active_service Exist " )
                UserData.instance.serviceDetail = ServiceDetail(getDataResult?.active_service!!)
                UserData.instance.setStatus()
            }else{
                Log.i("active_service","active_service NOT Exist " )
                UserData.instance.serviceStatus = AppState.NONE

            }
        } else {
            Log.i(TAG," loginRqset is null" )
        }
        return true
    }

}
