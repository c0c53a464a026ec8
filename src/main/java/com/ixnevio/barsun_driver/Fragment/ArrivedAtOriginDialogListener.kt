/*
 * Confirming the dialog moves the NewMapFragment to the "arrived_at_origin" state through
 * goToNewState; cancelling does nothing.
 */
package com.ixnevio.barsun_driver.Fragment

import com.ixnevio.barsun_driver.Interfaces.DialogListener

class ArrivedAtOriginDialogListener(private val fragment: NewMapFragment):DialogListener {
    override fun onConfirmClick(extraInt: Int?, extraString:  String?) {
        fragment.goToNewState("arrived_at_origin")
    }
    override fun onCancelClick() {
    }
}
