/*
 * A dialog listener whose confirm and cancel handlers are both empty and that holds no state.
 */
package com.ixnevio.barsun_driver.Fragment

import com.ixnevio.barsun_driver.Interfaces.DialogListener

class CancelReservedServiceDialogListener():DialogListener {
    override fun onConfirmClick(extraInt: Int?, extraString:  String?) {
    }
    override fun onCancelClick() {
    }
}
