/*
 * Confirming the dialog calls owner.setAvailabilities(true), ignoring the id and cause passed in;
 * cancelling does nothing.
 */
package com.ixnevio.barsun_driver.Fragment

import com.ixnevio.barsun_driver.Interfaces.DialogListener

internal class EnterQueueDialogListener(private val owner: NewMapFragment) : DialogListener {

    override fun onCancelClick() {}

    override fun onConfirmClick(id: Int?, cause: String?) {
        owner.setAvailabilities(true)
    }
}
