/*
 * Routes broadcast actions to NewMapFragment methods, reading and writing the shared
 * UserData.instance along the way. Sound comes from two paths. New service, reserve, cancel,
 * deprived and alarm events send a PLAY_SOUND broadcast, while cancel-reserve, balance, finished
 * and message events play R.raw.cancell locally through playEventSound. Events that end a service
 * set serviceStatus to AppState.NONE before updateState, so the refresh already sees no active
 * service. An unknown or null action matches no branch and is ignored.
 */
package com.ixnevio.barsun_driver.Fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.util.Log

import com.ixnevio.barsun_driver.Activitys.MainMapActivity
import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.enums.AppState
import com.ixnevio.barsun_driver.user_data.UserData

internal class NewMapEventReceiver(private val owner: NewMapFragment) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent gives a null action, which falls through every branch.
        when (intent?.action) {
            "NEW_SERVICE_EVENT" -> {
                Log.i("NEW_SERVICE_EVENT", " FRAGMENT CALLED ")
                // New offers first request the sound, then show the offer, then reset the wake
                // lock and call turnOnSCreen. The cast that follows requires mContext to be a
                // MainMapActivity; any other context throws ClassCastException.
                owner.mContext.sendBroadcast(Intent("PLAY_SOUND"))
                Log.i("NEWSERmediaPlayer", "sendBroadCast: START ")
                owner.showNewService()
                owner.setWakeLockDefault()
                (owner.mContext as MainMapActivity).turnOnSCreen()

            }
            "NEW_RESERVE_SERVICE_EVENT" -> {
                Log.i("NEW_SERVICE_EVENT", " FRAGMENT CALLED ")
                owner.mContext.sendBroadcast(Intent("PLAY_SOUND"))
                Log.i("NEWSERmediaPlayer", "sendBroadCast: START ")
                // Same sequence as NEW_SERVICE_EVENT, but it shows the reserve offer through
                // showNewReserveService.
                owner.showNewReserveService()
                owner.setWakeLockDefault()
                (owner.mContext as MainMapActivity).turnOnSCreen()
            }
            "CANCEL_RESERVE_EVENT" -> {
                playEventSound()
                Log.i("SocketManager", " DEPRIVED_EVENT receive in  NewMapFragment")
                // A cancelled reserve both asks listeners to refresh through REFRESH_FCM and shows
                // the cancellation dialog here.
                owner.mContext.sendBroadcast(Intent("REFRESH_FCM"))
                owner.showCancelReservedService()
            }
            "BALANCE_EVENT" -> {
                playEventSound()
                owner.setCredit()
            }
            "UPDATE_LOCATION" -> {
                Log.i("UPDATE_LOCATION", "CALLED")
                // Location and destination updates go straight to the fragment's map and do not
                // touch UserData.
                owner.map.setLocation()
            }
            "FINISHED_EVENT" -> {
                playEventSound()
                Log.i("SocketManager", " FINISHED_EVENT receive in  NewMapFragment")
                UserData.instance.serviceStatus = AppState.NONE
                Log.i("POSIBILITY_BUG", "POSIBLE 5")
                owner.updateState()
                // FINISHED_EVENT, CANCEL_EVENT and DEPRIVED_EVENT follow the same
                // reset-then-updateState pattern and differ only in the arguments passed to
                // showDeprivedService: (false, true), (true), or none.
                owner.showDeprivedService(false, true)
            }
            "UPDATE_STATE" -> {
                Log.i("SocketManager", " UPDATE_STATE receive in  NewMapFragment")
                Log.i("POSIBILITY_BUG", "POSIBLE 3")
                owner.updateState()
            }
            "AVAILABLE_EVENT" -> {
                Log.i("SocketManager", " AVAILABLE_EVENT receive in  NewMapFragment")
                // The flag is true only when the driver's status equals "queue"; a null driver
                // gives false.
                owner.updateServiceCondition(UserData.instance.driver?.status == "queue")
            }
            "CANCEL_EVENT" -> {
                Log.i("SocketManager", " CANCEL_EVENT receive in  NewMapFragment")
                owner.mContext.sendBroadcast(Intent("PLAY_SOUND"))
                Log.i("SocketManager", " DEPRIVED_EVENT receive in  NewMapFragment")
                UserData.instance.serviceStatus = AppState.NONE
                Log.i("POSIBILITY_BUG", "POSIBLE 2")
                owner.updateState()
                owner.showDeprivedService(true)
            }
            "DEPRIVED_EVENT" -> {
                owner.mContext.sendBroadcast(Intent("PLAY_SOUND"))
                Log.i("SocketManager", " DEPRIVED_EVENT receive in  NewMapFragment")
                UserData.instance.serviceStatus = AppState.NONE
                Log.i("POSIBILITY_BUG", "POSIBLE 4")
                owner.updateState()
                owner.showDeprivedService()
            }
            "MESSAGE_DIALOG_EVENT" -> {
                playEventSound()
                // The "message" extra can be null if it is missing, and it is passed on as is.
                val message = intent?.extras?.getString("message")
                Log.i("SocketManager", " DEPRIVED_EVENT receive in  NewMapFragment")
                owner.showMessageDialog(message)
            }
            "ALARM_EVENT" -> {
                Log.i("ALARM_EVENT", " ALARM_EVENT CALLED ")
                owner.mContext.sendBroadcast(Intent("PLAY_SOUND"))
                Log.i("ALARM_EVENT", "ALARM_EVENT: START ")
                owner.showAlarmDialog()
                owner.setWakeLockDefault()
                (owner.mContext as MainMapActivity).turnOnSCreen()
            }
            "DISCONNECT_EVENT" -> {
                Log.i("SocketManager", " DISCONNECT_EVENT receive in  NewMapFragment")
                // Disconnect and connect both call updateSocketCondition, which reads the current
                // state rather than relying on which event arrived.
                owner.updateSocketCondition()
            }

            "CONNECT_EVENT" -> {
                Log.i("SocketManager", " CONNECT_EVENT receive in  NewMapFragment")
                owner.updateSocketCondition()
            }
            "REFRESH_DELAY" -> {
            }
            "UPDATE_UI_EVENT" -> {
                Log.i("POSIBILITY_BUG", "POSIBLE6")
                owner.updateState()
            }
            "UPDATE_DEST" -> {
                owner.map.updateDestMarker()
            }


            "REFRESH_DATA" -> {
                Log.i("getRefreshResult", "CALLED")
                try {
                    // readyForService mirrors driver.available and becomes false when the driver
                    // or the field is null.
                    UserData.instance.readyForService = UserData.instance.driver?.available ?: false
                    owner.setCredit()
                } catch (e: Exception) {
                }

                // Each step has its own try block, so an exception in one step does not skip the
                // later ones; exceptions are swallowed without logging.
                try {
                    Log.i("POSIBILITY_BUG", "POSIBLE 1")
                    owner.updateState()
                } catch (e: Exception) {
                }

                try {
                    // showDialog defaults to false when the extra is absent.
                    owner.updateServiceCondition(intent?.getBooleanExtra("showDialog", false) ?: false)
                } catch (e: Exception) {
                }
            }
        }
    }

    /** Each event plays its sound on a new MediaPlayer, released when the sound ends. */
    private fun playEventSound() {
        // Every caller plays the same R.raw.cancell clip, no matter which event it is.
        MediaPlayer.create(owner.mContext, R.raw.cancell).apply { setOnCompletionListener { it.release() } }.start()
    }
}
