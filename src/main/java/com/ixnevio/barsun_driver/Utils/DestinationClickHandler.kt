/*
 * Closes the dialog when a destination row is tapped, then passes the tapped index to showDialog's
 * listener.
 */
package com.ixnevio.barsun_driver.Utils

import android.app.Dialog

import com.ixnevio.barsun_driver.Adapters.DestinationAdapter
import com.ixnevio.barsun_driver.Interfaces.DialogListener

class DestinationClickHandler(private val dialog: Dialog, private val showDialog: ShowDialog): DestinationAdapter.DestinationClickListener {
    override fun onDestinationClickListener(index: Int) {
        dialog.dismiss()
        // With no listener set, the tap only closes the dialog.
        showDialog.dialogListener?.onConfirmClick(index)
    }
}
