/*
 * Both dialog handlers are empty, so neither click triggers any action here.
 */
package com.ixnevio.barsun_driver.Fragment

import com.ixnevio.barsun_driver.Interfaces.DialogListener

class MessageDialogListener() : DialogListener {
    override fun onConfirmClick(extraInt: Int?, extraString: String?) {
    }

    override fun onCancelClick() {
    }

}
