/*
 * Reports the outcome of a reserve-activation request to the owning NewMapFragment. start and end
 * show and hide the fragment's loading ProgressBar. Success broadcasts REFRESH_FCM, and failed and
 * error show a message through owner.showError.
 */
package com.ixnevio.barsun_driver.Fragment

import android.content.Intent
import android.util.Log
import android.widget.ProgressBar

import com.ixnevio.barsun_driver.Extentions.gone
import com.ixnevio.barsun_driver.Extentions.visible
import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.server.IHttpCallBack

internal class ActiveReserveCallback(private val owner: NewMapFragment) : IHttpCallBack<Any> {

    override fun success(response: Any?) {
        Log.i("activeReserve", "success")
        owner.mContext.sendBroadcast(Intent("REFRESH_FCM"))
    }

    override fun failed(error: String?) {
        Log.i("activeReserve", " failed $error")
        // When failed gets no text, it falls back to the error_connection string.
        owner.showError(error ?: owner.getString(R.string.error_connection))
    }

    override fun error(error: String?) {
        Log.i("activeReserve", " error $error")
        // Null and the literal "EMPTY" both count as no usable text, so response_connection is
        // shown; any other text is shown as given.
        if (error != null && error != "EMPTY")
            owner.showError(error)
        else {
            owner.showError(owner.mContext.getString(R.string.response_connection))
        }
    }

    override fun start() {
        owner.rootView.findViewById<ProgressBar>(R.id.loading).visible()
    }

    override fun end() {
        owner.rootView.findViewById<ProgressBar>(R.id.loading).gone()

    }
}
