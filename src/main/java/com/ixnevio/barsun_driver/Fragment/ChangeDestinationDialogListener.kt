/*
 * Confirming opens the change-destination screen on the hosting MainMapActivity for the
 * destination index passed in extraInt; a null or out-of-range index is ignored, and cancelling
 * does nothing.
 */
package com.ixnevio.barsun_driver.Fragment

import com.ixnevio.barsun_driver.Activitys.MainMapActivity
import com.ixnevio.barsun_driver.Interfaces.DialogListener
import com.ixnevio.barsun_driver.user_data.UserData

class ChangeDestinationDialogListener(private val fragment: NewMapFragment):DialogListener {
    override fun onConfirmClick(extraInt: Int?, extraString:  String?) {
        if(null!=extraInt){
            // With no destinations list, destCount falls back to 1, so only index 0 passes the
            // range check.
            val destCount=UserData.getInstance().serviceDetail?.destinations?.size ?:1
            if((0 until destCount).contains(extraInt)){
                (fragment.mContext as MainMapActivity).showChangeDestFragment(extraInt)
            }
        }
    }
    override fun onCancelClick() {
    }
}
