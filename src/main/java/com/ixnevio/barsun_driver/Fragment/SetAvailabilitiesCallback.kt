/*
 * Handles the reply to a set-availability request, such as the one EnterQueueDialogListener
 * starts. Success shows a wait dialog and starts the waiting timer, while start and end only log.
 */
package com.ixnevio.barsun_driver.Fragment

import android.util.Log
import android.widget.Toast

import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.server.IHttpCallBack

internal class SetAvailabilitiesCallback(private val owner: NewMapFragment) :
    IHttpCallBack<Any> {
    override fun success(result: Any?) {
        Log.i("setAvailabilities", "success ")
        // The dialog is shown before the timer starts.
        owner.showWaitDialog()
        owner.startWaintingTimer()
    }

    override fun failed(result: String?) {
        Log.i("setAvailabilities", "failed $result")
        // Unlike error, failed shows a long Toast instead of calling owner.showError.
        Toast.makeText(
            owner.mContext, owner.mContext.getString(R.string.error_connection),
            Toast.LENGTH_LONG
        ).show()
    }

    override fun error(result: String?) {
        Log.i("setAvailabilities", "error $result")
        if (result != null && result != "EMPTY")
            owner.showError(result)
        else {
            owner.showError(owner.mContext.getString(R.string.response_connection))
        }
    }

    override fun start() {
        Log.i("setAvailabilities", "start ")
    }

    override fun end() {
        Log.i("setAvailabilities", "end ")
    }
}
