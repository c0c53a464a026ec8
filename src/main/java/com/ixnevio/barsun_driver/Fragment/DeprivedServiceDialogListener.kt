/*
 * Confirming tells the hosting MainMapActivity through deprived() and then broadcasts STOP_SOUND.
 * Cancelling only logs and broadcasts STOP_SOUND, so both buttons send that broadcast.
 */
package com.ixnevio.barsun_driver.Fragment

import android.content.Intent
import android.util.Log
import com.ixnevio.barsun_driver.Activitys.MainMapActivity
import com.ixnevio.barsun_driver.Interfaces.DialogListener

class DeprivedServiceDialogListener( private val fragment: NewMapFragment):DialogListener {
    override fun onConfirmClick(extraInt: Int?, extraString:  String?) {
        (fragment.mContext as MainMapActivity).deprived()
        fragment.mContext.sendBroadcast(Intent("STOP_SOUND"))
    }

    override fun onCancelClick() {
        Log.i("onCanceSTOP_SOUNDk"," onCancelClick CALLED")
        fragment.mContext.sendBroadcast(Intent("STOP_SOUND"))
    }
}
