package com.ixnevio.barsun_driver.Fragment

import android.content.Intent
import android.util.Log
import com.ixnevio.barsun_driver.Interfaces.DialogListener
import com.ixnevio.barsun_driver.Utils.SharedPreference
import com.ixnevio.barsun_driver.user_data.UserData

class AlarmDialogListener(private val fragment: NewMapFragment): DialogListener {
    override fun onConfirmClick(extraInt: Int?, extraString:  String?) {
        Log.i("NEWSERmediaPlayer","sendBroadCast: STOP ")
        fragment.mContext.sendBroadcast(Intent("STOP_SOUND"))
        // Records the pending reserved service as accepted by id; the stored pending index must be
        // within reservedServices, or this throws.
        SharedPreference.setAlarmAccepted(UserData.getInstance().reservedServices[SharedPreference.getAlarmIndexPending(fragment.mContext)].id.toString(),fragment.mContext )
    }
    override fun onCancelClick() {
        // Declining clears the new-service flag and stops the alarm sound without marking anything
        // accepted.
        UserData.getInstance().newServiceState=false
        fragment.mContext.sendBroadcast(Intent("STOP_SOUND"))
    }
}
