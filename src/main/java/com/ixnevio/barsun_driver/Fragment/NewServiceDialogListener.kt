/*
 * Handles the answer to a new service offer. Confirming calls approveService on the fragment and
 * then broadcasts STOP_SOUND. Cancelling stores -1 as the new service id, clears the shared
 * newServiceState flag and broadcasts STOP_SOUND, so both paths end with that broadcast.
 */
package com.ixnevio.barsun_driver.Fragment

import android.content.Intent
import android.util.Log
import com.ixnevio.barsun_driver.Interfaces.DialogListener
import com.ixnevio.barsun_driver.Utils.SharedPreference
import com.ixnevio.barsun_driver.user_data.UserData

class NewServiceDialogListener(private val fragment: NewMapFragment):DialogListener {
    override fun onConfirmClick(extraInt: Int?, extraString: String?) {
        fragment.approveService()
        Log.i("NEWSERmediaPlayer","sendBroadCast: STOP ")
        fragment.mContext.sendBroadcast(Intent("STOP_SOUND"))
    }
    override fun onCancelClick() {
        SharedPreference.setNewServiceId(-1, fragment.mContext)
        UserData.getInstance().newServiceState=false
        Log.i("newServiceDebug","state 2 =${UserData.getInstance().newServiceState}")
        Log.i("NEWSERmediaPlayer"," sendBroadCast: STOP ")

        fragment.mContext.sendBroadcast(Intent("STOP_SOUND"))
    }
}
