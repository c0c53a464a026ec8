/*
 * Confirming requests the "heading_to_destination" state from the fragment, exactly as
 * HeadingToDestinationDialogListener does; cancelling does nothing.
 */
package com.ixnevio.barsun_driver.Fragment

import com.ixnevio.barsun_driver.Interfaces.DialogListener

class HeadingToDestinationRetryDialogListener(private val fragment: NewMapFragment):DialogListener {
    override fun onConfirmClick(extraInt: Int?, extraString:  String?) {
        fragment.goToNewState("heading_to_destination")
    }
    override fun onCancelClick() {
    }
}
