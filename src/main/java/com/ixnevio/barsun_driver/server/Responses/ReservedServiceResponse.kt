/*
 * Replaces the reserved services in UserData with the parsed list, sorted by time, and sends a
 * START_ALARM broadcast when at least one service is present. The broadcast carries only its
 * action and no extras. setAlarm schedules an AlarmReceiver broadcast 23 minutes after a given
 * time, unless newServiceState is set.
 */
package com.ixnevio.barsun_driver.server.Responses

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import com.ixnevio.barsun_driver.AlarmReceiver
import com.ixnevio.barsun_driver.server.BaseResponse
import com.ixnevio.barsun_driver.server.RoboPojo.service.ReservedDataItem
import com.ixnevio.barsun_driver.user_data.ReservedServiceDetail
import com.ixnevio.barsun_driver.user_data.UserData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Calendar

class ReservedServiceResponse : BaseResponse<Any>() {
    override fun process(): Boolean {
        if (serviceResult != null) {
            Log.i(TAG, " ReservedServiceResponse process opened size =" + serviceResult!!.size + "  ")
            // The list is cleared before it is refilled, so an empty result list leaves no
            // reserved services and sends no broadcast.
            UserData.getInstance().reservedServices.clear()
            for (reserved in serviceResult!!) {
                UserData.getInstance().reservedServices.add(ReservedServiceDetail(reserved))
            }
            if(UserData.getInstance().reservedServices.size>1)
                // The ascending sort puts the earliest time at index 0, which is the entry the log
                // below reads.
                UserData.getInstance().reservedServices.sortBy { it.time }
            if(UserData.getInstance().reservedServices.size>0) {
                Log.i("alarmNewDebug","send BroadCast for set alarm  from response process ")
                val localIntent = Intent("START_ALARM")
                Log.i("calendatTEst","date=" +UserData.getInstance().reservedServices[0].date+ " string="+ UserData.getInstance().reservedServices[0].reservedForString)
                context.sendBroadcast(localIntent)
            }else
                Log.i(TAG,"reservedServices is Empty ")

        } else {
            Log.i(TAG, " serviceResult is null")
        }
        return true
    }

    private fun setAlarm(id:Int, mContext:Context, targetCal:Calendar) {
        if(!UserData.getInstance().newServiceState) {
            Log.i(TAG, "SET ALARM  orginal " + targetCal.time)
            // This changes the caller's Calendar itself, and a minute past 59 rolls into the next
            // hour, so 10:50 becomes 11:13.
            targetCal.set(Calendar.MINUTE, targetCal.get(Calendar.MINUTE) + 23)
            Log.i(TAG, "SET ALARM  time " + targetCal.time)
            val intent = Intent(mContext, AlarmReceiver::class.java)
            // The id is the request code, so each distinct id gets its own PendingIntent, and
            // setting again with the same id and intent replaces that alarm.
            val pendingIntent = PendingIntent.getBroadcast(mContext, id,
                    intent, 0)


            val alarmManager = mContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.set(AlarmManager.RTC_WAKEUP, targetCal.timeInMillis, pendingIntent)
        }else
            Log.i(TAG,"NOT SET ALARM ")
    }

    override fun innerValidate(context: Context, message: String): Boolean {
        return false
    }

    @SerializedName("result")
    @Expose
    private val serviceResult: List<ReservedDataItem>? = null

    companion object {
        private val TAG = "AlarmDebugResponse"
    }
}
