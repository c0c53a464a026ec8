/*
 * Handles the reply to a request that moves the current service to a new state. start and end show
 * and hide the loading ProgressBar. Success broadcasts CLEAR_FILTER, clears the stored factor
 * image path, deletes the sign image file and clears its path, then refreshes the fragment on the
 * UI thread. failed and error only show a message.
 */
package com.ixnevio.barsun_driver.Fragment

import android.content.Intent
import android.util.Log
import android.widget.ProgressBar

import com.ixnevio.barsun_driver.Extentions.gone
import com.ixnevio.barsun_driver.Extentions.visible
import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.Utils.SharedPreference
import com.ixnevio.barsun_driver.server.IHttpCallBack

import java.io.File

internal class SendChangeServiceRequestCallback(private val owner: NewMapFragment) :
    IHttpCallBack<Any> {

    override fun success(result: Any?) {
        Log.i("goToNewState", "Success")
        Log.i("debugFinishService", "State 3 : sendChangeServiceRequest SUCCESS")
        owner.mContext.sendBroadcast(Intent("CLEAR_FILTER"))
        // Only the stored factor path is cleared here; unlike the sign image, no file is deleted.
        if (SharedPreference.getFactorImagePath(owner.mContext) != null) {
            SharedPreference.setFactorImagePath(null, owner.mContext)
        }

        val signImagePath = SharedPreference.getSignImagePath(owner.mContext)
        if (signImagePath != null) {
            val file = File(signImagePath)
            // The boolean result of delete is ignored, so the stored path is cleared even if the
            // file could not be removed.
            file.delete()
            SharedPreference.setSignImagePath(null, owner.mContext)
        }

        // The refresh is skipped when the fragment has no activity.
        owner.activity?.runOnUiThread {
            Log.i("POSIBILITY_BUG", "POSIBLE 9")
            owner.updateState()
        }
    }

    override fun failed(result: String?) {
        Log.i("debugFinishService", "State 3 : sendChangeServiceRequest failed: error=$result")
        Log.i("goToNewState", "failed $result")
        // failed always shows error_connection, whatever text it receives.
        owner.showError(owner.mContext.getString(R.string.error_connection))
    }

    override fun error(result: String?) {
        Log.i("debugFinishService", "State 3 : sendChangeServiceRequest ERROR: error=$result")
        Log.i("goToNewState", "error $result")
        // Null or "EMPTY" shows response_connection; any other text is shown as the server's
        // message.
        if (result != null && result != "EMPTY")
            owner.showError(result)
        else {
            owner.showError(owner.mContext.getString(R.string.response_connection))
        }
    }

    override fun start() {
        Log.i("debugFinishService", "State 3 : sendChangeServiceRequest START")
        Log.i("goToNewState", "start")
        owner.rootView.findViewById<ProgressBar>(R.id.loading).visible()
    }

    override fun end() {
        Log.i("debugFinishService", "State 3 : sendChangeServiceRequest END")
        Log.i("goToNewState", "end")
        owner.rootView.findViewById<ProgressBar>(R.id.loading).gone()
    }
}
