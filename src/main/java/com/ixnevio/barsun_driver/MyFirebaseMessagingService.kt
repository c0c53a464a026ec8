/*
 * Handles push messages on the main thread. Each message's "type" field picks a branch that
 * updates the shared UserData singleton or SharedPreference, then tells the rest of the app
 * through broadcasts limited to this package, or by starting an activity. Pending service offers
 * turn their time left into milliseconds, and the one shared delayHandler clears the new-service
 * flag when that time runs out. Command and dialog messages check two things first: whether any
 * task of this app exists, and whether another package is in the foreground. From those they
 * choose between a broadcast alone, bringing up MainMapActivity, or launching AuthActivity.
 */
package com.ixnevio.barsun_driver

import android.Manifest
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.app.ActivityCompat

import com.ixnevio.barsun_driver.Activitys.AuthActivity
import com.ixnevio.barsun_driver.Activitys.MainMapActivity
import com.ixnevio.barsun_driver.Utils.Const
import com.ixnevio.barsun_driver.Utils.SharedPreference
import com.ixnevio.barsun_driver.models.NotificationItem
import com.ixnevio.barsun_driver.user_data.UserData
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.util.Calendar

import kotlin.system.exitProcess

import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * The no-argument Handler binds to the looper of the thread that builds the service, which is
     * the main thread for Android services. Both pending branches share this one instance, so
     * removeCallbacksAndMessages(null) in either branch also cancels a timeout queued by the
     * other.
     */
    val delayHandler = Handler()

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.i("onMessageReceived", "CALLED")
        // All handling runs later inside this posted block, on the main looper. A return@post only
        // ends the block, and super.onMessageReceived below runs before the block does.
        Handler(Looper.getMainLooper()).post {
            val type = remoteMessage.data["type"]
            val m = remoteMessage.data["message"]

            Log.i("onMessageReceived", "type=$type message=$m")
            Log.i("onMessageReceived", "last location =${UserData.instance.lastLocation}")
            val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
            // Without fine or coarse location permission the block returns here. Every message
            // type is then dropped, not only the location logging.
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return@post
            }
            // These four last-known fixes are only logged and not used further. Any of them may be
            // null when that provider has no cached fix.
            val GPS_PROVIDER = locationManager.getLastKnownLocation("gps")
            val NETWORK_PROVIDER = locationManager.getLastKnownLocation("network")
            val FUSED_PROVIDER = locationManager.getLastKnownLocation("fused")
            val PASSIVE_PROVIDER = locationManager.getLastKnownLocation("passive")
            Log.i(
                "onMessageReceived",
                "GPS_PROVIDER=$GPS_PROVIDER\nNETWORK_PROVIDER=$NETWORK_PROVIDER\nFUSED_PROVIDER=$FUSED_PROVIDER\nPASSIVE_PROVIDER=$PASSIVE_PROVIDER"
            )
            // A missing or unrecognised type matches no branch, so the message has no effect.
            when (type) {
                "MessageCreated" -> {
                    val notificationId = remoteMessage.data["notification_id"] ?: ""
                    val readAt = remoteMessage.data["read_at"]
                    val createdAt = remoteMessage.data["created_at"] ?: ""
                    val message = remoteMessage.data["message"] ?: ""
                    // The unread count is replaced with the server's value, not incremented. A
                    // non-numeric "notifications" value throws NumberFormatException.
                    val notifications = remoteMessage.data["notifications"]?.toInt() ?: 0
                    // Inserting at index 0 keeps the newest notification first in the shared list.
                    UserData.instance.notificationList.add(
                        0, NotificationItem(
                            notificationId,
                            readAt,
                            createdAt,
                            message
                        )
                    )
                    UserData.instance.unreadMessages = notifications
                    applicationContext.sendBroadcast(appIntent("MESSAGE_EVENT"))
                }
                "ServicePending" -> {
                    val pending_at = remoteMessage.data["pending_at"]
                    // Without "pending_time" the offer lasts 60, and without "id" the id is 0.
                    val pending_time = remoteMessage.data["pending_time"]?.toInt() ?: 60
                    val id = remoteMessage.data["id"]?.toInt() ?: 0
                    var diff = 0
                    // pending_at carries the time of day from index 11 on, as HH:mm:ss
                    pending_at?.let {
                        // The text must be at least 11 characters long, and each of the three
                        // colon-separated parts must parse as an integer, or this throws. The date
                        // fields of pendingTime stay at today, and only the hour, minute and
                        // second are replaced.
                        val time = it.substring(11)
                        val timeSplitArray = time.split(":")
                        val calendar = Calendar.getInstance()
                        val pendingTime = Calendar.getInstance()
                        pendingTime.set(Calendar.HOUR_OF_DAY, timeSplitArray[0].toInt())
                        pendingTime.set(Calendar.MINUTE, timeSplitArray[1].toInt())
                        pendingTime.set(Calendar.SECOND, timeSplitArray[2].toInt())
                        Log.i("CALCULATE_TIME", "pending: Time = ${pendingTime.time}")
                        Log.i("CALCULATE_TIME", "current: Time = ${calendar.time}")
                        // diff is subtracted from pending_time below, so it counts time in the
                        // same unit. When pending_at is absent, diff stays 0.
                        diff = Const.printDifference(pendingTime.time, calendar.time)
                        Log.i("CALCULATE_TIME", "diff: Time = ${diff}")
                    }
                    // Worked example: pending_time 60 with diff 15 gives (60 - 15) * 1000L = 45000
                    // ms. With no pending_at the result is 60000. If diff is larger than
                    // pending_time the delay is negative, and the clearing callback runs at once.
                    UserData.instance.pendingTime = (pending_time -  diff) * 1000L
                    // The flag and the saved id are set before the broadcast, so any receiver that
                    // reads them sees the new offer.
                    UserData.instance.newServiceState = true
                    SharedPreference.setNewServiceId(id,applicationContext)
                    applicationContext.sendBroadcast(appIntent("NEW_SERVICE_EVENT"))
                    // Clears the new-service flag when the offer's time left runs out. A later
                    // offer drops the callback of an earlier one, so only the latest clears it.
                    delayHandler.removeCallbacksAndMessages(null)
                    delayHandler.postDelayed({
                        UserData.instance.newServiceState = false
                        Log.i("newServiceDebug","state 1 =${UserData.instance.newServiceState}")
                    }, UserData.instance.pendingTime)
                }
                "ReserveServicePending" -> {
                    // This branch parses pending_at the same way as ServicePending. It stores the
                    // time in reservePendingTime and the id with setNewReserveServiceId, but sets
                    // the same newServiceState flag.
                    val pending_at = remoteMessage.data["pending_at"]
                    val pending_time = remoteMessage.data["pending_time"]?.toInt() ?: 60
                    val id = remoteMessage.data["id"]?.toInt() ?: 0
                    var diff = 0
                    pending_at?.let {
                        val time = it.substring(11)
                        val timeSplitArray = time.split(":")
                        val calendar = Calendar.getInstance()
                        val pendingTime = Calendar.getInstance()
                        pendingTime.set(Calendar.HOUR_OF_DAY, timeSplitArray[0].toInt())
                        pendingTime.set(Calendar.MINUTE, timeSplitArray[1].toInt())
                        pendingTime.set(Calendar.SECOND, timeSplitArray[2].toInt())
                        Log.i("CALCULATE_TIME", "pending: Time = ${pendingTime.time}")
                        Log.i("CALCULATE_TIME", "current: Time = ${calendar.time}")
                        diff = Const.printDifference(pendingTime.time, calendar.time)
                        Log.i("CALCULATE_TIME", "diff: Time = ${diff}")
                    }
                    // Here the multiplication is done in Int, without the L suffix, and the result
                    // becomes a Long only when it is passed to postDelayed.
                    UserData.instance.reservePendingTime = (pending_time -  diff) * 1000
                    UserData.instance.newServiceState = true
                    SharedPreference.setNewReserveServiceId(id,applicationContext)
                    applicationContext.sendBroadcast(appIntent("NEW_RESERVE_SERVICE_EVENT"))
                    delayHandler.removeCallbacksAndMessages(null)
                    delayHandler.postDelayed({
                        UserData.instance.newServiceState = false
                        Log.i("newServiceDebug","state 1 =${UserData.instance.newServiceState}")
                    }, UserData.instance.reservePendingTime.toLong())
                }
                "Command" -> {
                    val action = remoteMessage.data["action"] ?: ""
                    Log.i("onMessageReceived", "type=$type action=$action")
                    // An action with no matching branch, including the empty default, does
                    // nothing.
                    when(action) {
                        "START" -> {
                            // There are three states. In state 1 this app is in the foreground, so
                            // only TURN_ON is broadcast. In state 2 an app task exists but another
                            // package is on top, so the map screen is also brought up. In state 3
                            // no app task exists, so the auth screen is started.
                            if (isMainActivityAlive()&&!isApplicationBroughtToBackground()) {

                                Log.i("onMessageReceived", " STATE 1")
                                sendBroadcast(appIntent("TURN_ON"))
                            } else if (isMainActivityAlive()) {
                                Log.i("onMessageReceived", "STATE 2")
                                sendBroadcast(appIntent("TURN_ON"))
                                val mainMapActivity =
                                    Intent(applicationContext, MainMapActivity::class.java)
                                mainMapActivity.run {
                                    // FLAG_ACTIVITY_NEW_TASK is required when an activity is
                                    // started from a non-activity context such as this service.
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                }
                                applicationContext.startActivity(mainMapActivity)
                            } else {
                                Log.i("onMessageReceived", "STATE 3")
                                val authActivity =
                                    Intent(applicationContext, AuthActivity::class.java)
                                authActivity.run {
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                }
                                applicationContext.startActivity(authActivity)
                                // A broadcast sent before any receiver is registered is not
                                // delivered. Sending TURN_ON 5000 ms after the launch gives the
                                // started screens time to register one.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    sendBroadcast(appIntent("TURN_ON"))
                                }, 5000)
                            }
                        }

                        "WAKE" -> {
                            // WAKE follows the same three states as START but never broadcasts
                            // TURN_ON. In the foreground state it only logs.
                            if (isMainActivityAlive()&&!isApplicationBroughtToBackground()) {
                                Log.i("onMessageReceived", " STATE 1")
                            } else if (isMainActivityAlive()) {
                                Log.i("onMessageReceived", "STATE 2")
                                val mainMapActivity =
                                    Intent(applicationContext, MainMapActivity::class.java)
                                mainMapActivity.run {
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                }
                                applicationContext.startActivity(mainMapActivity)
                            } else {
                                Log.i("onMessageReceived", "STATE 3")
                                val authActivity =
                                    Intent(applicationContext, AuthActivity::class.java)
                                authActivity.run {
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                }
                                applicationContext.startActivity(authActivity)
                            }
                        }
                        "FINISH" -> {
                            // exitProcess ends the whole app process with this status at once, so
                            // nothing queued after it runs.
                            exitProcess(1361)
                        }
                        "RESTART" -> {
                            // Schedule the auth screen shortly ahead, then kill the process
                            val mStartActivity =
                                Intent(applicationContext, AuthActivity::class.java)
                            // The request code and FLAG_CANCEL_CURRENT make any earlier
                            // PendingIntent with the same code and intent get cancelled and
                            // replaced, not reused.
                            val mPendingIntentId = 123456
                            val mPendingIntent = PendingIntent.getActivity(
                                applicationContext,
                                mPendingIntentId,
                                mStartActivity,
                                PendingIntent.FLAG_CANCEL_CURRENT
                            )
                            val mgr =
                                applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
                            mgr!![AlarmManager.RTC, System.currentTimeMillis() + 100] =
                                mPendingIntent
                            // The alarm lives in the system service, so it still fires after this
                            // process exits, and AuthActivity then starts in a new process.
                            exitProcess(0)
                        }
                        "REFRESH" -> {
                            applicationContext.sendBroadcast(appIntent("REFRESH_FCM"))
                        }
                        "TURN_ON" -> {
                            sendBroadcast(appIntent("TURN_ON"))
                        }
                    }
                }
                "BalanceUpdated" -> {
                    // The JSON is read from the first data value that holds a JSON object, whatever
                    // its key; a payload without one throws, and so does JSON without an integer
                    // "balance".
                    val balanceJson = remoteMessage.data.values.first { it.trim().startsWith("{") }

                    Log.e("onMessageReceived", "test=$balanceJson", )
                    JSONObject(balanceJson).apply {
                        // A missing or non-integer "balance" throws here, outside the try. The try
                        // only wraps the assignment.
                        val balance = getInt("balance")
                        try {
                            // When driver is null the safe call skips the update, yet
                            // BALANCE_EVENT is still broadcast.
                            UserData.instance.driver?.balance = balance
                        } catch (e: Exception) {

                        }
                    }
                    applicationContext.sendBroadcast(appIntent("BALANCE_EVENT"))

                }
                "ServiceUpdated" -> {
                    Log.i("onMessageReceived", "ServiceUpdated")
                    val message = remoteMessage.data["message"] ?: ""
                    // REFRESH_FCM is always sent. The dialog broadcast follows only when the
                    // message has some non-whitespace text, because isBlank already covers the
                    // empty string.
                    applicationContext.sendBroadcast(appIntent("REFRESH_FCM"))
                    if (!message.isBlank() && message != "") {
                        val intent = appIntent("MESSAGE_DIALOG_EVENT").apply {
                            putExtra("message", message)
                        }
                        applicationContext.sendBroadcast(intent)
                    }
                }
                "ServiceFinished" -> {
                    Log.i("onMessageReceived", "ServiceFinished")
                    applicationContext.sendBroadcast(appIntent("FINISHED_EVENT"))

                }
                "ServiceDeprived" -> {
                    Log.i("onMessageReceived", "ServiceDeprived")
                    applicationContext.sendBroadcast(appIntent("DEPRIVED_EVENT"))
                }
                "ServiceCanceled" -> {
                    Log.i("onMessageReceived", "ServiceCanceled")
                    applicationContext.sendBroadcast(appIntent("CANCEL_EVENT"))

                }
                "ReservedServiceCanceled" -> {
                    applicationContext.sendBroadcast(appIntent("CANCEL_RESERVE_EVENT"))

                }
                "ServiceStatusUpdated" -> {
                    Log.i("onMessageReceived", "ServiceStatusUpdated")
                    applicationContext.sendBroadcast(appIntent("REFRESH_FCM"))
                }
                "DriverAvailableUpdated" -> {
                    Log.i("onMessageReceived", "DriverAvailableUpdated")
                    // toBoolean yields true only for "true", ignoring case. Any other text, or a
                    // missing key, gives false.
                    val availiable = remoteMessage.data["available"]?.toBoolean() ?: false
                    val absent = remoteMessage.data["absent"]?.toBoolean() ?: false
                    val status = remoteMessage.data["status"] ?: ""
                    val description = remoteMessage.data["description"] ?: ""
                    UserData.instance.readyForService = availiable
                    // This must run before absent is overwritten on the next line. It is true only
                    // when the stored driver was absent and this message says it no longer is, and
                    // it is false when driver is null.
                    UserData.instance.isBackFromAbsent = if (UserData.instance.driver?.absent == true && !absent) true else false
                    UserData.instance.driver?.absent = absent
                    UserData.instance.driver?.status = status
                    UserData.instance.driver?.status_description = description
                    applicationContext.sendBroadcast(appIntent("AVAILABLE_EVENT"))
                }
                "ShowDialog" -> {
                    val config = remoteMessage.data["config"] ?: ""
                    // In the foreground state, TURN_ON goes out before the dialog broadcast. In
                    // the background state the dialog goes out first, then TURN_ON, and then the
                    // map screen is brought up.
                    if (isMainActivityAlive()&&!isApplicationBroughtToBackground()) {
                        Log.i("onMessageReceived", " STATE 1")
                        val intent = appIntent("SERVER_DIALOG").apply {
                            putExtra("config", config)
                        }
                        sendBroadcast(appIntent("TURN_ON"))
                        sendBroadcast(intent)
                    } else if (isMainActivityAlive()) {
                        Log.i("onMessageReceived", "STATE 2")
                        val intent = appIntent("SERVER_DIALOG").apply {
                            putExtra("config", config)
                        }
                        sendBroadcast(intent)
                        sendBroadcast(appIntent("TURN_ON"))
                        val mainMapActivity =
                            Intent(applicationContext, MainMapActivity::class.java)
                        mainMapActivity.run {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        applicationContext.startActivity(mainMapActivity)
                    } else {
                        sendBroadcast(appIntent("TURN_ON"))
                        // With no app task running there is no receiver for SERVER_DIALOG, so the
                        // config is stored in SharedPreference instead of being broadcast.
                        SharedPreference.setServerDialogConfig(config, applicationContext)
                        Log.i("onMessageReceived", "STATE 3")
                        val authActivity = Intent(applicationContext, AuthActivity::class.java)
                        authActivity.run {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        applicationContext.startActivity(authActivity)
                    }
                }
            }
        }
        // This runs right after the post above, before the posted handling has started.
        super.onMessageReceived(remoteMessage)
    }

    // Broadcasts go only to receivers inside this app's own package
    private fun appIntent(action: String): Intent = Intent(action).setPackage(packageName)


    // True when any running task has one of this app's activities at its base
    private fun isMainActivityAlive(): Boolean {
        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // Int.MAX_VALUE asks for every task the call will return. Each caller queries again, so
        // the START branch runs this lookup twice.
        val tasks = activityManager.getRunningTasks(Int.MAX_VALUE)
        var i = 0
        while (i < tasks.size) {
            Log.i(
                "checkActivits",
                " name = " + tasks[i].baseActivity?.toShortString()
            )
            // The match is a substring search for the package text in the base activity's short
            // component string. A null base activity gives -1 and counts as no match.
            if ((tasks[i].baseActivity?.toShortString()
                    ?.indexOf("com.ixnevio.barsun_driver") ?: -1) > -1
            ) {
                return true
            }
            i++
        }
        return false
    }

    // True when the top task's activity belongs to another package
    private fun isApplicationBroughtToBackground(): Boolean {
        val am =
            applicationContext!!.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // Only the most recent task is inspected, and an empty list reports not in the background.
        val tasks = am.getRunningTasks(1)
        if (!tasks.isEmpty()) {
            val topActivity = tasks[0].topActivity
            Log.i("TESTAppStateT", "topActivity= ${topActivity?.packageName}")
            // A null top activity has a null package name, which differs from this app's, so it
            // reports true.
            if (topActivity?.packageName != applicationContext!!.packageName) return true
        }
        return false
    }
}
