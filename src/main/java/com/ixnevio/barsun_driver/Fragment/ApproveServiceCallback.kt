/*
 * Handles the reply to approving a service offer, working on the stored new service id instead of
 * the reserve one. Success and error both reset that id to -1 and set newServiceState to false;
 * failed leaves them alone and only shows error_connection. On success the fragment is refreshed
 * directly through updateState rather than by a broadcast.
 */
package com.ixnevio.barsun_driver.Fragment

import android.util.Log

import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.Utils.SharedPreference
import com.ixnevio.barsun_driver.server.IHttpCallBack
import com.ixnevio.barsun_driver.user_data.UserData

internal class ApproveServiceCallback(private val owner: NewMapFragment) :
    IHttpCallBack<Any> {
    override fun success(result: Any?) {
        Log.i("approveService", "Success")
        SharedPreference.setNewServiceId(-1, owner.mContext)
        UserData.instance.newServiceState = false
        Log.i("newServiceDebug", "state 3 =" + UserData.instance.newServiceState)
        // updateState goes through runOnUiThread; when owner.activity is null, the refresh is
        // skipped entirely.
        owner.activity?.runOnUiThread {
            Log.i("POSIBILITY_BUG", "POSIBLE 8")
            owner.updateState()
        }
    }

    override fun failed(result: String?) {
        Log.i("approveService", "failed $result")
        owner.showError(owner.mContext.getString(R.string.error_connection))
    }

    override fun error(result: String?) {
        Log.i("approveService", "error $result")
        // error clears the same state as success, so the offer is dropped even when the request
        // ends in error.
        SharedPreference.setNewServiceId(-1, owner.mContext)
        UserData.instance.newServiceState = false
        Log.i("newServiceDebug", "state 4 =" + UserData.instance.newServiceState)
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
