/*
 * Confirming marks the driver unavailable by calling setAvailabilities(false, reason), using the
 * dialog's extraString as the reason or "error" when it is null; cancelling does nothing.
 */
package com.ixnevio.barsun_driver.Fragment

import android.util.Log
import com.ixnevio.barsun_driver.Interfaces.DialogListener

class AvailabilityReasonDialogListener(private val fragment: NewMapFragment) : DialogListener {
    override fun onConfirmClick(extraInt: Int?, extraString: String?) {
        Log.i("setAvailabilities", "resaon is $extraString")
        fragment.setAvailabilities(false,extraString?:"error")
    }

    override fun onCancelClick() {

    }
}
