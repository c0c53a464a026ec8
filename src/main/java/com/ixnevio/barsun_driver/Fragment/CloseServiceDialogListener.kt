/*
 * Confirming parses extraString as JSON into an UpdateStateRequest with Gson and hands it to the
 * fragment's closeService; cancelling does nothing.
 */
package com.ixnevio.barsun_driver.Fragment

import com.ixnevio.barsun_driver.Interfaces.DialogListener
import com.ixnevio.barsun_driver.server.RequestModels.UpdateStateRequest
import com.google.gson.Gson

class CloseServiceDialogListener(private val fragment: NewMapFragment):DialogListener {
    override fun onConfirmClick(extraInt: Int?, extraString:  String?) {
        val request= Gson().fromJson(extraString,UpdateStateRequest::class.java)
        fragment.closeService(request)
    }
    override fun onCancelClick() {
    }
}
