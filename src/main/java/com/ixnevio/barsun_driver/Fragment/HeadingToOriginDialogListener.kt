/*
 * Confirming the dialog moves the NewMapFragment to the "heading_to_origin" state through
 * goToNewState; cancelling does nothing.
 */
package com.ixnevio.barsun_driver.Fragment

import com.ixnevio.barsun_driver.Interfaces.DialogListener

class HeadingToOriginDialogListener(private val fragment: NewMapFragment):DialogListener {
    override fun onConfirmClick(extraInt: Int?, extraString:  String?) {
        fragment.goToNewState("heading_to_origin")
    }
    override fun onCancelClick() {
    }
}
