/*
 * Handles the reply to approving a reserved service offer for NewMapFragment. Success and error
 * both reset the stored reserve service id to -1 and set UserData.instance.newServiceState to
 * false before acting, so either reply ends the pending offer; failed leaves both untouched.
 * Success then broadcasts REFRESH_FCM, and the other outcomes show an error. start and end only
 * log.
 */
package com.ixnevio.barsun_driver.Fragment

import android.content.Intent
import android.util.Log

import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.Utils.SharedPreference
import com.ixnevio.barsun_driver.server.IHttpCallBack
import com.ixnevio.barsun_driver.user_data.UserData

internal class ApproveReserveServiceCallback(private val owner: NewMapFragment) :
    IHttpCallBack<Any> {
    override fun success(result: Any?) {
        Log.i("approveService", "Success")
        // Clearing the stored reserve service id and the newServiceState flag marks the offer as
        // handled.
        SharedPreference.setNewReserveServiceId(-1, owner.mContext)
        UserData.instance.newServiceState = false
        Log.i("newServiceDebug", "state 3 =" + UserData.instance.newServiceState)
        owner.mContext.sendBroadcast(Intent("REFRESH_FCM"))
    }

    override fun failed(result: String?) {
        Log.i("approveService", "failed $result")
        // failed ignores the text it receives and always shows the fixed error_connection string.
        owner.showError(owner.mContext.getString(R.string.error_connection))
    }

    override fun error(result: String?) {
        Log.i("approveService", "error $result")
        // This is the same reset as in success, done before the message so the offer state is
        // cleared even though the request ended in error.
        SharedPreference.setNewReserveServiceId(-1, owner.mContext)
        UserData.instance.newServiceState = false
        Log.i("newServiceDebug", "state 4 =" + UserData.instance.newServiceState)
        // "EMPTY" is treated like null. For example, result "EMPTY" shows response_connection,
        // while result "Expired" is shown as "Expired".
        if (result != null && result != "EMPTY")
            owner.showError(result)
        else {
            owner.showError(owner.mContext.getString(R.string.response_connection))
        }
    }

    override fun start() {
        Log.i("approveService", "start")
    }

    override fun end() {
        Log.i("approveService", "end")
    }
}
