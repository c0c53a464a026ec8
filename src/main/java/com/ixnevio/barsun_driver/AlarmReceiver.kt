package com.ixnevio.barsun_driver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Woken by the reservation alarm set with AlarmManager; raises the reservation alarm.
 */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Relays the alarm as ALARM_EVENT to whatever receivers listen for that action.
        context.sendBroadcast(Intent("ALARM_EVENT"))
    }
}
