/*
 * Runs as an Android service that collects the driver's location, records device events and
 * uploads both in batches. Fused location fixes pass an accuracy check, are stored when they
 * differ enough from the last one, and are compared with the service origin or destination to
 * raise alerts. A Handler loop checks connectivity and uploads stored locations and events, while
 * a second 60-second loop classifies each minute as driving or delayed. Receivers log GPS, ringer,
 * battery and network changes and react to control, alarm and new-service broadcasts. State is
 * shared through the UserData singleton, SharedPreference pending flags and the fields below.
 */
package com.ixnevio.barsun_driver

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.ixnevio.barsun_driver.Activitys.AuthActivity
import com.ixnevio.barsun_driver.Activitys.MainMapActivity
import com.ixnevio.barsun_driver.DB.DelayDbRepository
import com.ixnevio.barsun_driver.DB.DelayEntity
import com.ixnevio.barsun_driver.DB.EventDbRepository
import com.ixnevio.barsun_driver.DB.EventEntity
import com.ixnevio.barsun_driver.DB.LocationDbRepository
import com.ixnevio.barsun_driver.DB.LocationEntity
import com.ixnevio.barsun_driver.Extentions.isNetworkOnline
import com.ixnevio.barsun_driver.Utils.Const
import com.ixnevio.barsun_driver.Utils.SharedPreference
import com.ixnevio.barsun_driver.broadcastReceivers.NetworkStateReceiver
import com.ixnevio.barsun_driver.enums.AppState
import com.ixnevio.barsun_driver.models.CoordinateItem
import com.ixnevio.barsun_driver.models.CoordinateModel
import com.ixnevio.barsun_driver.models.EventModel
import com.ixnevio.barsun_driver.server.HttpRequest
import com.ixnevio.barsun_driver.server.IHttpCallBack
import com.ixnevio.barsun_driver.server.RequestModels.DelayRequest
import com.ixnevio.barsun_driver.user_data.UserData
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.gson.Gson
import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayList
import java.util.Calendar

/**
 * Started (not bound) service. It also acts as the listener for network state changes and for the
 * floating layout's close callback. Its two Handlers are created in onCreate, so both loops must
 * start only after that.
 */
class LocationService : Service(), NetworkStateReceiver.NetworkStateReceiverListener,
    FloatLayoutListener {

    /**
     * Created in onCreate with no looper argument, so it posts to the main thread that runs
     * onCreate. It carries the periodic network-check and upload loop from startTimer.
     */
    private lateinit var timer: Handler
    /**
     * Posts the 60-second delay-calculation cycles from startDelayCalculator. It is emptied in
     * onDestroy together with timer.
     */
    private lateinit var delayTimer: Handler
    /**
     * Stores an event only on a transition, by comparing with the last state persisted in
     * SharedPreference. Repeated calls with the same value add nothing. For example, with a stored
     * false, a call with true inserts network_on and stores true, and a second true call inserts
     * nothing. It runs on the worker thread started by checkNetwork.
     */
    private fun updateNetwork(isOnline: Boolean) {
        Log.e("NetworkStateDebug", "Network Status is $isOnline")
        if (isOnline && !SharedPreference.getLastNetworkState(applicationContext)) {
            SharedPreference.setLastNetworkState(true, applicationContext)
            Log.i("NetworkStateDebug", "INSERT NETWORK ON EVENT")
            // The event time is Unix seconds as a string, so 12345678 ms becomes "12345".
            EventDbRepository.getInstance(applicationContext)
                .insert(
                    EventEntity(
                        network_on,
                        (System.currentTimeMillis() / 1000).toString()
                    )
                )
        } else if (!isOnline && SharedPreference.getLastNetworkState(applicationContext)) {
            SharedPreference.setLastNetworkState(false, applicationContext)
            Log.i("NetworkStateDebug", "INSERT NETWORK OFF EVENT")
            EventDbRepository.getInstance(applicationContext)
                .insert(
                    EventEntity(
                        network_off,
                        (System.currentTimeMillis() / 1000).toString()
                    )
                )
        }
        // Unlike the event insert, this broadcast goes out on every call, so listeners get the
        // current status after each check and not only after a change.
        if (isOnline) applicationContext.sendBroadcast(Intent(CONNECT_EVENT)) else applicationContext.sendBroadcast(
            Intent(DISCONNECT_EVENT)
        )
    }

    /**
     * Counts consecutive failed probes and is reset to 0 by a 200 response. It is read and written
     * from the worker threads that checkNetwork starts.
     */
    var netErrorCount = 0

    // checks internet access from the connectivity state and a test request
    private fun checkNetwork() {
        // Each check runs on a new thread because blocking socket I/O is not allowed on the main
        // thread. One probe can take up to the 10 s connect timeout plus the 11 s read timeout.
        Thread {
            // Without connectivity, the probe is skipped and the count jumps straight to 5, so
            // offline is reported on this same run.
            if (applicationContext.isNetworkOnline) {
                try {
                    val urlc = URL("https://www.google.com").openConnection() as HttpURLConnection
                    urlc.setRequestProperty("User-Agent", "Test")
                    urlc.setRequestProperty("Connection", "close")
                    urlc.connectTimeout = 10000
                    urlc.readTimeout = 11000
                    urlc.connect()
                    val responseCode = urlc.responseCode
                    urlc.disconnect()
                    Log.i("NetworkStateDebug", "responseCode=$responseCode")
                    //if response code is 200 we have a internet on other case has internet issue
                    if (responseCode == 200) {
                        updateNetwork(true)
                        netErrorCount = 0
                    } else {
                        // Any non-200 code counts as one failure. The online state stays until
                        // five failures in a row: four failing cycles report nothing, and the
                        // fifth calls updateNetwork(false).
                        netErrorCount++
                    }
                } catch (e: Exception) {
                    Log.i("NetworkStateDebug", "EXCEPTION: $e")
                    netErrorCount++
                }
            } else {
                Log.i("NetworkStateDebug", "connectivity")
                netErrorCount = 5
            }
            // A threshold of 5 means that a failure count of 5 or more reports offline on every
            // later run until a 200 response resets it.
            if (netErrorCount >= 5) {
                Log.e(
                    "NetworkStateDebug",
                    "netErrorCount bigger than 5"
                )
                updateNetwork(false)
            } else {
                Log.e(
                    "NetworkStateDebug",
                    "netErrorCount smaller than 5"
                )
            }
        }.start()
    }

    /**
     * Re-arms itself every run, so it keeps going until onDestroy removes these callbacks. The
     * interval is read at scheduling time: from 20:00 to 05:59 local time it is 60 s, otherwise
     * 12 s.
     */
    private fun startTimer() {
        val c = Calendar.getInstance()
        val delayTime =
            if (c[Calendar.HOUR_OF_DAY] >= 20 || c[Calendar.HOUR_OF_DAY] < 6) 60000L else 12000L
        timer.postDelayed({
            Log.i("NetworkStateDebug", " TIMER RUN")
            checkNetwork()
            sendLocations()
            sendEvents()
            // Re-arming after the three calls means the next interval is measured from the end of
            // this run. The interval is picked again, so it changes when the clock crosses 20:00
            // or 06:00.
            startTimer()
        }, delayTime)
    }

    /**
     * Uploads every stored event in one request. On success the sent events are deleted, so an
     * event inserted while the request is in flight stays for the next cycle. On failure the
     * events stay and are retried next cycle.
     */
    private fun sendEvents() {
        val allEvents = EventDbRepository.getInstance(applicationContext)
            .getAllRecords()
        // A null or empty table sends no request.
        if (allEvents != null && !allEvents.isEmpty()) {
            Log.i("eventModel", "db event size = " + allEvents.size)
            for (i in allEvents.indices) {
                val event = allEvents[i]
                Log.i("eventDebug", "event Type=" + event.eventType)
            }
            // The whole list goes into one EventModel, so the request size grows with the backlog
            // of events.
            val eventModel = EventModel(allEvents)
            Log.i(
                "eventModel",
                "eventModel size=" + eventModel.events.size + " json =" + Gson().toJson(eventModel)
            )
            // The !! makes a null report object throw a NullPointerException on the timer's
            // thread, so report must be set before the first timer run.
            HttpRequest.getInstance(applicationContext).report!!
                .sendEvent(eventModel, object : IHttpCallBack<Any?> {
                    override fun success(`object`: Any?) {
                        Log.i("eventModel", " SUCCESS")
                        // Deletes only the records captured in allEvents.
                        allEvents.forEach { EventDbRepository.getInstance(applicationContext).delete(it) }
                    }

                    // Failure and error only log, so the records stay in the table for the next
                    // cycle.
                    override fun failed(code: String?) {
                        Log.i("eventModel", " failed $code")
                    }

                    override fun error(error: String?) {
                        Log.i("eventModel", " error $error")
                    }

                    override fun start() {
                        Log.i("eventModel", " start")
                    }

                    override fun end() {
                        Log.i("eventModel", " end")
                    }


                })
        }
    }

    /**
     * Set to true by normalLocationListener on each fix and never set back to false in this class.
     */
    var normalLocationRunning = false

    fun getTempList(): List<CoordinateItem> {
        return tempList
    }

    private val tempList: List<CoordinateItem> = ArrayList()
    /**
     * Sends at most 90 stored points per call, taken in the order allRecords returns them, and
     * deletes exactly that batch on success. For example, with 250 stored records, 90 are sent and
     * 160 remain for the next cycles. With no records, no request is made.
     */
    fun sendLocations() {
        val allItems = LocationDbRepository.getInstance(applicationContext).allRecords
        Log.i("newLocationSender", "sendLocations called allItemsSize=" + allItems.size)
        if (allItems.isEmpty()) {
            return
        }
        val coordinateItems = ArrayList<LocationEntity>()
        val sendItems = ArrayList<CoordinateItem>()
        // The batch cap: sendItemListSize becomes min(90, allItems.size).
        var sendItemListSize = 90
        if (allItems.size <= 90) {
            sendItemListSize = allItems.size
        }
        // coordinateItems keeps the entities for deletion, and sendItems keeps the same points in
        // CoordinateItem form for the request, index for index.
        for (i in 0 until sendItemListSize) {
            coordinateItems.add(allItems[i])
            sendItems.add(CoordinateItem(allItems[i]))
        }
        val coordinateModel = CoordinateModel(sendItems)
        HttpRequest.getInstance(applicationContext).report!!
            .sendCoordinate(
                coordinateModel,
                object : IHttpCallBack<Any?> {
                    override fun start() {}
                    override fun failed(code: String?) {
                        // After a failed upload, the repeat filter in onNewLocation is switched
                        // back on and the 15-second window starts again. Unsent points stay in the
                        // database either way.
                        finishTimer = false
                        locationTimer.cancel()
                        locationTimer.start()
                    }

                    override fun error(error: String?) {
                        finishTimer = false
                        locationTimer.cancel()
                        locationTimer.start()
                    }

                    override fun success(`object`: Any?) {
                        Log.i("newLocationSender", "sendLocations  send is SUCCESS")
                        // remove sent records from database
                        LocationDbRepository.getInstance(applicationContext)
                            .deleteRecords(coordinateItems)
                    }

                    override fun end() {}
                }
            )
    }

    var gpsEnable = false
    var networkEnable = false
    var satellites = 0
    /**
     * A 15-second window that controls the repeat filter in onNewLocation. It restarts after each
     * stored point and after a failed upload. When it runs out, finishTimer becomes true, and the
     * next valid fix is stored even if it lies within 99 m of the last one. The one-second ticks
     * do nothing.
     */
    var locationTimer: CountDownTimer = object : CountDownTimer(15000, 1000) {
        override fun onTick(l: Long) {}
        override fun onFinish() {
            Log.i("rejectLocation", " finisTimer")
            finishTimer = true
        }
    }
    /**
     * The service state for which a distance alert was last shown. An alert is suppressed while
     * UserData.serviceStatus still equals it, and CLEAR_FILTER resets it to null so the next match
     * alerts again. === on an enum compares the same constants that == would.
     */
    var lastAlertState: AppState? = null

    /**
     * Creates a new player every call and replaces the field; callers release a previous one.
     * Returns null if the resource cannot be prepared.
     */
    private fun getMediaService(): MediaPlayer? {
        newServiceSound = MediaPlayer.create(applicationContext, R.raw.newserv)
        return newServiceSound
    }

    /**
     * Handles the actions in intentFilterNewService. The explicit action checks come first.
     * NEW_SERVICE_EVENT, DEPRIVED_EVENT, FINISHED_EVENT and MESSAGE_DIALOG_EVENT fall through to
     * the app-state branches at the end. Those branches bring MainMapActivity forward when the app
     * is alive but in the background, start AuthActivity with pending flags when it is not alive,
     * and only log when it is in the foreground.
     */
    val newService = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.i(
                "NEW_SERVICE_EVENT",
                " LOCATION_SERVICE CALLED :MainActivity is Alive= " + isMainActivityAlive() + " "
            )
            // Matching CANCEL_RESERVE_EVENT with an empty body keeps it out of the app-state
            // branches below, which would otherwise start activities for it.
            if (intent.action == "CANCEL_RESERVE_EVENT") {
            } else if (intent.action == "CLEAR_FILTER") {
                Log.i("destinationAlertDebug", "onReceive: CLEAR_FILTER")
                lastAlertState = null
            } else if (intent.action == PLAY_SOUND) {
                Log.i(
                    "NEWSERmediaPlayer",
                    "receive Broadcast : PLAY isPlaying=" + newServiceSound?.isPlaying
                )
                // Playback starts only when nothing is playing. A missing player is created first,
                // and if creation fails there is no sound and no exception.
                if (newServiceSound?.isPlaying != true) {
                    if (newServiceSound == null) {
                        Log.i("NEWSERmediaPlayer", "receive Broadcast : PLAYED ERROR:MEDIA PLAYER IS NULL  ")
                        newServiceSound = getMediaService()
                    } else {
                        Log.i("NEWSERmediaPlayer", "receive Broadcast : PLAYED MEDIA PLAYER NOT NULL  ")
                    }
                    if (newServiceSound != null) newServiceSound!!.start()
                }
            } else if (intent.action == STOP_SOUND) {
                Log.i("onCanceSTOP_SOUNDk", " STOP_SOUND CALLED")
                Log.i(
                    "NEWSERmediaPlayer",
                    "receive Broadcast : STOP isPlaying=" + newServiceSound?.isPlaying
                )
                // Stopping happens only while playing, so STOP_SOUND on an idle player leaves it
                // untouched and reusable.
                if (newServiceSound?.isPlaying == true) {
                    Log.i("NEWSERmediaPlayer", "receive Broadcast : STOPED")
                    if (newServiceSound != null) newServiceSound!!.stop()
                    // A stopped MediaPlayer cannot start again without prepare, so it is released
                    // and a new instance replaces it for the next PLAY_SOUND.
                    newServiceSound?.release()
                    newServiceSound = getMediaService()
                }
            } else if (intent.action == "ALARM_EVENT") {
                // With the app alive and in the background, this brings the map forward and plays
                // the sound. With no app task, it also stores the alarm pending flag and starts
                // AuthActivity. When the app is in the foreground, neither branch matches and
                // nothing is done.
                if (isMainActivityAlive() && isApplicationBroughtToBackground()) {
                    Log.i("TESTAppStateT", " alive and in background")
                    val notifyIntent = Intent(context, MainMapActivity::class.java)
                    notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context?.startActivity(notifyIntent)
                    // start play sound
                    if (newServiceSound == null) {
                        newServiceSound = getMediaService()
                    }
                    Log.i("NEWSERmediaPlayer", "receive Broadcast : play newServiceSound from 25  ")
                    if (newServiceSound != null) newServiceSound!!.start()
                } else if (!isMainActivityAlive()) {
                    Log.i("newServiceDebug", " STATE 2 ")
                    Log.i("TESTAppStateT", " not alive ")
                    sendBroadcast(Intent("TURN_ON"))
                    SharedPreference.setAlarmPending(true, applicationContext)
                    if (newServiceSound == null) {
                        newServiceSound = getMediaService()
                    }
                    Log.i("NEWSERmediaPlayer", "receive Broadcast : play newServiceSound from 36  ")
                    if (newServiceSound != null) newServiceSound!!.start()
                    val mainIntent = Intent(context, AuthActivity::class.java)
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context?.startActivity(mainIntent)
                }
            } else if (intent.action == "NEW_RESERVE_SERVICE_EVENT") {
                // Same three-state handling as ALARM_EVENT, but it stores the new-reserve pending
                // flag.
                if (isMainActivityAlive() && isApplicationBroughtToBackground()) {
                    Log.i("TESTAppStateT", " alive and in background")
                    val notifyIntent = Intent(context, MainMapActivity::class.java)
                    notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context?.startActivity(notifyIntent)
                    // start play sound
                    if (newServiceSound == null) {
                        newServiceSound = getMediaService()
                    }
                    Log.i("NEWSERmediaPlayer", "receive Broadcast : play newServiceSound from 25  ")
                    if (newServiceSound != null) newServiceSound!!.start()
                } else if (!isMainActivityAlive()) {
                    Log.i("newServiceDebug", " STATE 2 ")
                    Log.i("TESTAppStateT", " not alive ")
                    sendBroadcast(Intent("TURN_ON"))
                    SharedPreference.setNewReserveServicePending(true, applicationContext)
                    if (newServiceSound == null) {
                        newServiceSound = getMediaService()
                    }
                    Log.i("NEWSERmediaPlayer", "receive Broadcast : play newServiceSound from 36  ")
                    if (newServiceSound != null) newServiceSound!!.start()
                    val mainIntent = Intent(context, AuthActivity::class.java)
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context?.startActivity(mainIntent)
                }
            } else if (isMainActivityAlive() && isApplicationBroughtToBackground()) {
                Log.i("newServiceDebug", " STATE 1 ")
                Log.i("TESTAppStateT", " alive and in background")
                val notifyIntent = Intent(context, MainMapActivity::class.java)
                notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context?.startActivity(notifyIntent)
                // start play sound
                if (intent.action == "NEW_SERVICE_EVENT") {
                    if (newServiceSound == null) {
                        newServiceSound = getMediaService()
                    }
                    Log.i("NEWSERmediaPlayer", "receive Broadcast : play newServiceSound from 25  ")
                    // don't call start sound if service is cancelled
                    if (newServiceSound != null) newServiceSound!!.start()
                }
            } else if (!isMainActivityAlive()) {
                Log.i("newServiceDebug", " STATE 2 ")
                Log.i("TESTAppStateT", " not alive ")
                sendBroadcast(Intent("TURN_ON"))
                // Each action stores its own pending flag before AuthActivity is started. An
                // action outside these four only sends TURN_ON and starts the activity.
                if (intent.action == "NEW_SERVICE_EVENT") {
                    SharedPreference.setNewServicePending(true, applicationContext)
                    if (newServiceSound == null) {
                        newServiceSound = getMediaService()
                    }
                    Log.i("NEWSERmediaPlayer", "receive Broadcast : play newServiceSound from 36  ")
                    if (newServiceSound != null) newServiceSound!!.start()
                } else if (intent.action == "DEPRIVED_EVENT") {
                    SharedPreference.setCancelServicePending(true, applicationContext)
                    // The sound is started by a PLAY_SOUND broadcast that this same receiver
                    // handles, not by a direct call.
                    applicationContext.sendBroadcast(Intent(PLAY_SOUND))
                } else if (intent.action == FINISHED_EVENT) {
                    SharedPreference.setFinishServicePending(true, applicationContext)
                } else if (intent.action == "MESSAGE_DIALOG_EVENT") {
                    // The message extra may be absent, in which case null is passed on to
                    // SharedPreference.
                    SharedPreference.setMessageEvent(intent.extras?.getString("message"), applicationContext)
                }
                val mainIntent = Intent(context, AuthActivity::class.java)
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context?.startActivity(mainIntent)
            } else {
                Log.i("newServiceDebug", " STATE 3 ")
                Log.i("TESTAppStateT", " app is alive and foreground  ")
            }
        }
    }

    /**
     * True from startAlarmTimer until the timer finishes or until START_ALARM or FINISH_SERVICE
     * cancels it. The START_ALARM path reads it so that it does not restart a running countdown
     * inside the 30-minute window.
     */
    var alarmRunning = false
    /**
     * Tracks whether startForeground is in effect. It is set by goForStartForegroundService and
     * cleared by goForStopForegroundService.
     */
    private var isForegroundMode = false

    fun getBattryReceiver(): BroadcastReceiver {
        return battryReceiver
    }

    private var newServiceSound: MediaPlayer? = null
    /**
     * Computes the battery percentage from the sticky ACTION_BATTERY_CHANGED extras. Integer
     * level*100 is divided by a Float scale, so level 7 with scale 50 gives 14.0. Above 6 and
     * below 15, Battery15 is recorded once. At or below 6, Battery5 is recorded once, so a drop
     * straight to 5% records only Battery5.
     */
    private val battryReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val level = intent.getIntExtra("level", -1)
            val scale = intent.getIntExtra("scale", -1)
            val batteryPct = level * 100 / scale.toFloat()
            Log.i("battryLevel", "battryPercent=$batteryPct")
            if (batteryPct < 15 && batteryPct > 6 && !flagBattryLow15) {
                EventDbRepository.getInstance(applicationContext)
                    .insert(EventEntity(Battery15, (System.currentTimeMillis() / 1000).toString()))
                flagBattryLow15 = true
            } else if (batteryPct <= 6 && !flagBattryLow5) {
                EventDbRepository.getInstance(applicationContext)
                    .insert(EventEntity(Battery5, (System.currentTimeMillis() / 1000).toString()))
                flagBattryLow5 = true
            }
        }
    }
    /**
     * Once-only guards for the two low-battery events. Nothing in this class clears them, so each
     * event is recorded at most once per service instance.
     */
    var flagBattryLow15 = false
    var flagBattryLow5 = false

    // records ringer mode changes as events
    val ringerMode: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Unlike the GPS receiver, no previous mode is kept, so every RINGER_MODE_CHANGED
            // broadcast inserts one event with the current mode.
            val mode = when (audioManager.ringerMode) {
                AudioManager.RINGER_MODE_SILENT -> MuteMode
                AudioManager.RINGER_MODE_VIBRATE -> VibrateMode
                else -> SoundMode
            }
            EventDbRepository.getInstance(context)
                .insert(EventEntity(mode, (System.currentTimeMillis() / 1000).toString()))
        }
    }
    /**
     * Starts as on, so a first PROVIDERS_CHANGED with GPS on records nothing, while a first one
     * with GPS off records GPS_Event_off.
     */
    var lastGpsStatus = GPS_Event_on
    /**
     * On each provider change, this rebroadcasts GPS_ENABLED or GPS_DISABLED, and it inserts an
     * event only when the status differs from lastGpsStatus.
     */
    val gpsBroadcast: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (isLocationEnabled()) {
                Log.i(locationTag, "GPS ENABLE")
                sendBroadcast(Intent(GPS_ENABLED))
                if (lastGpsStatus != GPS_Event_on) {
                    Log.i("eventDebug", " insert event GPS Enable")
                    EventDbRepository.getInstance(context)
                        .insert(
                            EventEntity(
                                GPS_Event_on,
                                (System.currentTimeMillis() / 1000).toString()
                            )
                        )
                    lastGpsStatus = GPS_Event_on
                }
            } else {
                Log.i(locationTag, "GPS DISABLE")
                sendBroadcast(Intent(GPS_DISABLED))
                if (lastGpsStatus != GPS_Event_off) {
                    Log.i("eventDebug", " insert event GPS Disable")
                    EventDbRepository.getInstance(context)
                        .insert(
                            EventEntity(
                                GPS_Event_off,
                                (System.currentTimeMillis() / 1000).toString()
                            )
                        )
                    lastGpsStatus = GPS_Event_off
                }
            }
        }
    }

    /**
     * Cancels any previous countdown, so only one is pending, and starts a 5-minute one. On
     * finish, it checks whether the last fix is still within 400 m of serviceAlarmLocation
     * (captured in onNewLocation) while the state is ASSIGNED. For example, a fix 350 m from that
     * point alerts, and one 450 m away does not. If either location is null, nothing happens.
     */
    fun startServiceAlarmTimer() {
        Log.i("BaseAlertDebug", " startServiceAlarmTimer")
        if (serviceAlarmTimer != null) serviceAlarmTimer!!.cancel()
        serviceAlarmTimer = null
        serviceAlarmTimer = object : CountDownTimer(300000, 60000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                // The running flag is cleared before the checks, so it ends false whether or not
                // an alert follows.
                UserData.getInstance().serviceAlarmRunning = false
                if (UserData.getInstance().lastLocation != null && UserData.getInstance().serviceAlarmLocation !=null) {
                    val dis =
                        UserData.getInstance().lastLocation!!
                            .distanceTo(UserData.getInstance().serviceAlarmLocation!!)
                    Log.i("BaseAlertDebug", " onFinish dis=$dis")
                    // The alert follows the same three app states used elsewhere. When no app task
                    // is alive, a pending flag is stored in place of the broadcast.
                    if (UserData.getInstance().serviceStatus == AppState.ASSIGNED && dis < 400) {
                        if (isMainActivityAlive() && isApplicationBroughtToBackground()) {
                            Log.i(
                                "BaseAlertDebug",
                                "STATE 1 app alive and in background"
                            )
                            val notifyIntent =
                                Intent(applicationContext, MainMapActivity::class.java)
                            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            applicationContext.startActivity(notifyIntent)
                            sendBroadcast(Intent("SERVICE_ALERT"))
                        } else if (!isMainActivityAlive()) {
                            Log.i("newServiceDebug", " STATE 2 not alive ")
                            sendBroadcast(Intent("TURN_ON"))
                            val mainIntent = Intent(applicationContext, AuthActivity::class.java)
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            applicationContext.startActivity(mainIntent)
                            SharedPreference.setServiceAlertPending(true, applicationContext)
                        } else {
                            Log.i("BaseAlertDebug", "STATE 3 app alive and in Foreground")
                            sendBroadcast(Intent("SERVICE_ALERT"))
                        }
                    }
                }
            }
        }
        serviceAlarmTimer?.start()
    }

    /**
     * The reservation alarm countdown. It is replaced by startAlarmTimer and cancelled by
     * START_ALARM and FINISH_SERVICE.
     */
    var alarmTimer: CountDownTimer? = null

    /**
     * Control broadcasts for the service. START_ALARM and FINISH_SERVICE cancel the reservation
     * alarm timer first; the other actions, such as a foreground/background switch, keep it running.
     */
    var br: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "START_ALARM" || intent.action == "FINISH_SERVICE") {
                if (alarmTimer != null) alarmTimer!!.cancel()
                alarmTimer = null
                alarmRunning = false
            }
            if (intent.action == "FINISH_SERVICE") {
                stopSelf()
            } else if (intent.action == BACKGROUND_ACTION) {
                Log.i("debugCrashService", "BACKGROUND EVENT")
                UserData.getInstance().isAppInBackground = true
                goForStartForegroundService()
            } else if (intent.action == FOREGROUND_ACTION) {
                UserData.getInstance().isAppInBackground = false
                goForStopForegroundService()
            } else if (intent.action == "START_ALARM") {
                // Any snoozTime extra other than -1 gives a fixed 10-minute timer; the value
                // itself is not used.
                val extra = intent.extras
                var snoozeTime = -1
                if (extra != null) {
                    snoozeTime = extra.getInt("snoozTime", -1)
                }
                Log.i("alarmNewDebug", "RECEIVE  BroadCast for set alarm snoozTime=$snoozeTime")
                val reservedServiceList = UserData.getInstance().reservedServices
                if (snoozeTime != -1) {
                    Log.i("alarmNewDebug", "snooze alarm")
                    startAlarmTimer(10)
                } else {
                    Log.i("alarmNewDebug", "normal alarm")
                    // The alarm targets the first reserved service whose id has no accepted alarm
                    // in SharedPreference. When the list is empty or every entry is accepted, it
                    // returns with the timer already cancelled above.
                    if (reservedServiceList.isEmpty()) {
                        Log.i("alarmNewDebug", "reserves is empty")
                        return
                    }
                    var alarmIndex = -1
                    for (i in reservedServiceList.indices) {
                        if (!SharedPreference.getAlarmAccept(
                                reservedServiceList[i].id.toString(),
                                applicationContext
                            )
                        ) {
                            alarmIndex = i
                            break
                        }
                    }
                    if (alarmIndex == -1) return
                    if (reservedServiceList[alarmIndex].date == null) return
                    Log.i(
                        "alarmNewDebug", "alarmIndex=$alarmIndex " +
                                "resevesData=" + reservedServiceList[alarmIndex].date
                    )
                    val curDateCal = Calendar.getInstance()
                    val alarmDateData = reservedServiceList[alarmIndex].date
                    // The chosen index is stored before the time checks, so it is recorded even
                    // when the reservation time has already passed.
                    SharedPreference.setAlarmIndexPending(alarmIndex, applicationContext)
                    Log.i("alarmNewDebug", "alarm not accepted with index:" + alarmIndex + " on " + alarmDateData!!.time)
                    Log.i("alarmNewDebug", "test Date is  " + alarmDateData.time)
                    // diff is passed straight to startAlarmTimer, which takes minutes. With diff
                    // 90, the check 90 > 29 holds and the timer runs 90-30+2 = 62 minutes, so it
                    // fires 28 minutes before the reservation. With diff 30, it runs 2 minutes.
                    // With diff 29, the else branch runs 29 minutes. With diff 0 or less, nothing
                    // is started.
                    val diff = Const.getDifference(curDateCal.time.time, alarmDateData.time.time)
                    Log.i("alarmNewDebug", "diff =$diff")
                    if (diff > 0) {
                        if (diff > alarmBeforTime - 1) {
                            Log.i("alarmNewDebug", "diff upper than $alarmBeforTime")
                            startAlarmTimer(diff - alarmBeforTime + 2)
                        } else {
                            Log.i(
                                "alarmNewDebug",
                                "diff time below " + alarmBeforTime + " alarmRunning=" + alarmRunning + " alarmPending=" + UserData.getInstance().alarmServiceState
                            )
                            // Inside the 30-minute window, the timer cancelled above starts
                            // again for the time left, unless an alarm is already active.
                            if (!alarmRunning && !UserData.getInstance().alarmServiceState) {
                                startAlarmTimer(diff)
                            }
                        }
                    } else {
                        Log.i("alarmNewDebug", "diff time below Zero")
                    }
                }
            } else if (intent.action == "START_SERVICE_ALARM") {
                Log.i("BaseAlertDebug", " receive broadcast START_SERVICE_ALARM")
                startServiceAlarmTimer()
            } else if (intent.action == "CANCEL_TIMER") {
                if (serviceAlarmTimer != null) serviceAlarmTimer!!.cancel()
                serviceAlarmTimer = null
            }
        }
    }

    /**
     * Replaces any running countdown and logs the minutes left once a minute. On finish,
     * ALARM_EVENT is broadcast only if alarmServiceState is false. The flag then stays true for
     * UserData.alarmTime milliseconds, so a second timer finishing inside that window sends
     * nothing.
     */
    fun startAlarmTimer(delayMin: Int) {
        Log.i("alarmNewDebug", "start timer for " + delayMin + " min later")
        if (alarmTimer != null) alarmTimer!!.cancel()
        alarmTimer = null
        // delayMin is turned into a Long before multiplying, so the millisecond product is
        // computed as a Long. Ten minutes gives 600000 ms.
        alarmTimer = object : CountDownTimer(delayMin.toLong() * 60 * 1000, 60 * 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                Log.i(
                    "alarmNewTikDebug",
                    "delay timer tik : UntilFinished=" + millisUntilFinished / 60000 + " min"
                )
            }

            override fun onFinish() {
                Log.i("alarmNewTikDebug", " FINISH : ALARM")
                if (!UserData.getInstance().alarmServiceState) {
                    UserData.getInstance().alarmServiceState = true
                    applicationContext.sendBroadcast(Intent("ALARM_EVENT"))
                    Handler(Looper.getMainLooper()).postDelayed({
                        UserData.getInstance().alarmServiceState = false
                    }, UserData.getInstance().alarmTime)
                }
                alarmRunning = false
            }
        }
        alarmTimer!!.start()
        // Set after start, so it is true for every timer started here, including snooze timers.
        alarmRunning = true
    }

    var serviceAlarmTimer:CountDownTimer?=null

    /**
     * The true argument also removes the ongoing notification.
     */
    private fun goForStopForegroundService() {
        stopForeground(true)
        isForegroundMode = false
    }

    /**
     * From API 26, a notification needs a channel, so one is created under a fixed id before the
     * notification is built; creating it again with the same id is allowed. Both branches use id
     * 1300, so repeated calls from BACKGROUND_ACTION and onStartCommand update one notification.
     */
    private fun goForStartForegroundService() {
        if (Build.VERSION.SDK_INT >= 26) {
            val CHANNEL_ID = "org.dramelia.barsun"
            val notificationChannel = NotificationChannel(
                CHANNEL_ID, "My Background Service",
                0
            )
            notificationChannel.setShowBadge(false)
            notificationChannel.lightColor = Color.BLUE
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            val notificationManager =
                (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            notificationManager.createNotificationChannel(notificationChannel)
            val notificationBuilder =
                NotificationCompat.Builder(this,CHANNEL_ID)
            val notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.logo_vertical_large)
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        this.resources,
                        R.mipmap.ic_launcher
                    )
                )
                .setContentTitle("بارسان")
                .setContentText("نسخه راننده در حال اجرا میباشد")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build()
            startForeground(1300, notification)
            isForegroundMode = true
        } else {
            val builder = NotificationCompat.Builder(this)
                .setContentTitle("MyService")
                .setContentText("The Service is currently running")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
            startForeground(1300, builder.build())
            isForegroundMode = true
        }
    }

    private lateinit var locationManager: LocationManager
    /**
     * Built by createLocationRequest just before the fused client is asked for updates.
     */
    private var mLocationRequest: LocationRequest? = null
    /**
     * A platform listener that uses the same accuracy check and onNewLocation path as the fused
     * callback. Unlike the fused path, it does not add to UserData's location list or start the
     * delay calculator.
     */
    val normalLocationListener: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            normalLocationRunning = true
            Log.i("successLocationListener", "NORMAL NEW LOCATION")
            if (isValidLocation(location)) {
                onNewLocation(location)
            }
            Log.i("locationTimeDebug", " NORMAL loc timne=" + location.time)
            Log.i("locationTimeDebug", "local timne=" + System.currentTimeMillis())
        }

        override fun onStatusChanged(s: String, i: Int, bundle: Bundle) {}
        override fun onProviderEnabled(provider: String) {
        }

        override fun onProviderDisabled(s: String) {
        }
    }
    private val locationTag = "locationServiceFused"

    /**
     * Uses only the newest fix of each result. Only fixes that pass isValidLocation reach
     * onNewLocation, but every non-null fix is added to UserData, which the delay calculator
     * reads. The first fix starts the delay loop once, through runningDelayCalculation.
     */
    val fusedLocationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            val currentLocation = locationResult?.lastLocation
            if (currentLocation != null) {
                Log.i("successLocationListener", "FUSED NEW LOCATION")
                if (isValidLocation(currentLocation)) {
                    onNewLocation(currentLocation)
                }
                Log.i("locationTimeDebug", "FUSED :loc timne=" + currentLocation.time)
                Log.i("locationTimeDebug", "local timne=" + System.currentTimeMillis())
                UserData.getInstance().addLocation(currentLocation)
                if (!runningDelayCalculation) {
                    runningDelayCalculation = true
                    startDelayCalculator()
                }
            }
        }
    }

    /**
     * Returns true when any running task's base activity short name contains the app package
     * string, and false for an empty list. Paired with isApplicationBroughtToBackground, it picks
     * one of the three alert states: alive and in the background, not alive, or alive and in the
     * foreground.
     */
    private fun isMainActivityAlive(): Boolean {
        val activityManager = getSystemService(
            ACTIVITY_SERVICE
        ) as ActivityManager
        val tasks: List<ActivityManager.RunningTaskInfo> = activityManager.getRunningTasks(Int.MAX_VALUE)
        for (i in 0 until tasks.size) {
            Log.i("checkActivits", " name = " + tasks[i].baseActivity?.toShortString())
            if (tasks[i] != null && tasks[i].baseActivity != null) {
                val str = tasks[i].baseActivity!!.toShortString()

                if (str.indexOf("com.ixnevio.barsun_driver") > -1) {
                    return true
                }
            }
        }
        return false
    }

    // brings the app task to the front
    private fun getBackFromBackground() {
        val activityManager = getSystemService(
            ACTIVITY_SERVICE
        ) as ActivityManager
        val tasks: List<ActivityManager.RunningTaskInfo> = activityManager.getRunningTasks(Int.MAX_VALUE)
        for (i in 0 until tasks.size) {
            Log.i("checkActivits", " name = " + tasks[i].baseActivity?.toShortString())
            if (tasks[i] != null && tasks[i].baseActivity != null) {
                val str = tasks[i].baseActivity!!.toShortString()

                // Each matching task is moved to the front with MOVE_TASK_WITH_HOME, after a
                // broadcast asks system dialogs to close.
                if (str.indexOf("com.ixnevio.barsun_driver") > -1) {
                    sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
                    activityManager.moveTaskToFront(tasks[i].id, ActivityManager.MOVE_TASK_WITH_HOME)
                }
            }
        }
    }

    /**
     * Closing the floating layout brings the app task back to the front.
     */
    override fun onCloseFloatLayout() {
        Log.i("floatLayout", "onCloseFloatLayout")
        getBackFromBackground()
    }

    /**
     * Looks only at the most recent task. It returns true when that task's top activity belongs to
     * another package. An empty task list or a null top activity with a matching package returns
     * false, which callers treat as the app being in front.
     */
    private fun isApplicationBroughtToBackground(): Boolean {
        val activityManager = applicationContext.getSystemService(
            ACTIVITY_SERVICE
        ) as ActivityManager
        val tasks: List<ActivityManager.RunningTaskInfo> = activityManager.getRunningTasks(1)
        if (!tasks.isEmpty()) {
            val topActivity: ComponentName? = tasks[0].topActivity
            Log.i("TESTAppStateT", "topActivity= " + topActivity?.packageName)
            if (topActivity?.packageName != applicationContext.packageName) {
                return true
            }
        }
        return false
    }

    /**
     * Asks for one-second, high-accuracy fixes. Each fix then passes through onNewLocation and its
     * 99 m repeat filter.
     */
    protected fun createLocationRequest() {
        mLocationRequest = LocationRequest()
        mLocationRequest!!.interval = 1000
        mLocationRequest!!.fastestInterval = 1000
        mLocationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }

    /**
     * Requires a non-empty UserData.lastLocations; startDelayCalculator checks this before
     * calling. It takes the newest point as the base for the minute that starts now and stamps it
     * with the current second. It uploads the delay history once more than two records are unsent,
     * and labels the minute with the service status.
     */
    fun setDelayStatus() {
        val lastLocations = UserData.getInstance().lastLocations
        val lastPoint = lastLocations[lastLocations.size - 1]
        val currentDelayHistory =
            DelayDbRepository.getInstance(applicationContext).allRecords
        var unsentCount = 0
        for (delayEntity in currentDelayHistory) {
            if (!delayEntity.isSend) {
                unsentCount++
            }
            Log.i(
                "DelayCalculatorHistory", "time=" + delayEntity.time +
                        " type=" + delayEntity.serviceStatus +
                        " isSend=" + delayEntity.isSend +
                        " lastDelayDistance=" + delayEntity.lastDelayDistance +
                        " last5DelayDistance=" + delayEntity.last5DelayDistance +
                        " last10DelayDistance=" + delayEntity.last10DelayDistance + " "
            )
        }
        if (unsentCount > 2) {
            sendDelayHistory()
        }
        Log.i(
            "DelayCalculatorHistory",
            "delay history size = " + currentDelayHistory.size + " notSend=" + unsentCount
        )
        // With a null last point, the base, time and status keep their previous values.
        if (lastPoint != null) {
            delayLocationBase = Location(lastPoint)
            delayLocationTime = (System.currentTimeMillis() / 1000).toString()
            if (UserData.getInstance().serviceStatus != AppState.NONE) {
                delayServiceStatus = "in_service"
                // Within 500 m of the destination gives
                // "in_service_destination", checked first; within 500 m of the origin gives
                // "in_service_origin"; otherwise "in_service".
                val destLocation = Location("")
                val serviceDetail = UserData.getInstance().serviceDetail
                // destination
                destLocation.latitude = serviceDetail?.currentDestination?.location?.get(0) ?: 0.0
                destLocation.longitude = serviceDetail?.currentDestination?.location?.get(1) ?: 0.0

                // origin
                val originLocation = Location("")
                originLocation.longitude = serviceDetail?.location?.get(1) ?: 0.0
                originLocation.latitude = serviceDetail?.location?.get(0) ?: 0.0

                // check status
                if (isValid(destLocation) && lastPoint.distanceTo(destLocation) < 500) {
                    delayServiceStatus = "in_service_destination"
                } else if (isValid(originLocation) && lastPoint.distanceTo(originLocation) < 500) {
                    delayServiceStatus = "in_service_origin"
                }
            } else delayServiceStatus = "off_service"
            Log.i("DelayCalculator", "time:" + delayLocationTime + " delayServiceStatus=" + delayServiceStatus + " ")
        }
    }

    /**
     * Status label for the minute being measured, set by setDelayStatus and copied into the next
     * DelayEntity.
     */
    var delayServiceStatus = ""
    /**
     * Unix seconds as a string, taken when the base point was chosen, not when the minute was
     * judged.
     */
    var delayLocationTime = ""

    /**
     * When true, the repeat filter in onNewLocation is skipped. It is set by locationTimer after
     * 15 s without a stored point and cleared when a point is stored or an upload fails.
     */
    var finishTimer = false
    /**
     * A fix is treated as a repeat when the filter is on and it matches the last fix as floats or
     * lies within 99 m of it. lastLocation moves with every fix, so at 10 m/s with one-second
     * fixes each step is about 10 m and is skipped. The next fix after the 15-second window is
     * then stored, giving about one point every 15 s.
     */
    private fun onNewLocation(location: Location) {
        Log.i("successLocationListener", "Call New Location with CLEAN LOCATION")
        // skip saving when the point repeats or is close to the last one
        var isRepeat = false
        if (!finishTimer && UserData.getInstance().lastLocation != null) {
            if (UserData.getInstance().lastLocation!!.latitude.toFloat() == location.latitude.toFloat() && UserData.getInstance().lastLocation!!.longitude.toFloat() == location.longitude.toFloat()) {
                isRepeat = true
            } else {
                if (UserData.getInstance().lastLocation!!.distanceTo(location) < 99) {
                    isRepeat = true
                }
            }
        }
        // The last location, the in-memory list and UPDATE_LOCATION are updated for every valid
        // fix, repeats included; only the database insert is filtered.
        UserData.getInstance().lastLocation = location
        UserData.getInstance().locationList.add(CoordinateItem(location))
        sendBroadcast(Intent(UPDATE_LOCATION))
        // A one-shot flag: the first fix after it is set becomes the reference point that
        // startServiceAlarmTimer measures 400 m against, and the flag is cleared so later fixes do
        // not move it.
        if (UserData.getInstance().setupServiceAlarm){
            UserData.getInstance().setupServiceAlarm = false
            UserData.getInstance().serviceAlarmLocation = Location("")
            UserData.getInstance().serviceAlarmLocation!!.latitude=location.latitude
            UserData.getInstance().serviceAlarmLocation!!.longitude=location.longitude
        }
        // Storing a point restarts the 15-second window and switches the repeat filter back on.
        if (!isRepeat) {
            LocationDbRepository.getInstance(applicationContext)
                .insert(LocationEntity(CoordinateItem(location)))
            locationTimer.cancel()
            locationTimer.start()
            finishTimer = false
        }
        LocationDbRepository.getInstance(applicationContext).allRecords
        val service = UserData.getInstance().serviceDetail
        val state = UserData.getInstance().serviceStatus
        // Alerts depend on the service state. HEAD_TO_DESTINATION alerts when the fix is within
        // 500 m of the destination, ARRIVED_AT_DESTINATION when it is more than 500 m from it, and
        // HEAD_TO_ORIGIN when it is within 500 m of the origin. Other states do nothing.
        when (state) {
            AppState.HEAD_TO_DESTINATION -> {
                // destination
                val destLocation = Location("")
                destLocation.latitude = service?.currentDestination?.location?.get(0) ?: 0.0
                destLocation.longitude = service?.currentDestination?.location?.get(1) ?: 0.0

                // check status
                if (isValid(destLocation)) {
                    val distance = location.distanceTo(destLocation)
                    if (distance < 500) {
                        //show alert
                        if (lastAlertState != null && lastAlertState === UserData.getInstance().serviceStatus) {
                            // had alert befor
                        } else {
                            lastAlertState = UserData.getInstance().serviceStatus
                            showDestDistanceAlert()
                        }
                    }
                }
            }
            AppState.ARRIVED_AT_DESTINATION -> {
                val destLocation = Location("")
                destLocation.latitude = service?.currentDestination?.location?.get(0) ?: 0.0
                destLocation.longitude = service?.currentDestination?.location?.get(1) ?: 0.0
                if (isValid(destLocation)) {
                    val distance = location.distanceTo(destLocation)
                    if (distance > 500) {
                        //show alert
                        if (lastAlertState != null && lastAlertState === UserData.getInstance().serviceStatus) {
                            // had alert befor
                        } else {
                            lastAlertState = UserData.getInstance().serviceStatus
                            showExitDestAlert()
                        }
                    }
                }
            }
            AppState.HEAD_TO_ORIGIN -> {
                // origin
                val originLocation = Location("")
                // Fills from index 1 into longitude and index 0 into latitude, the same [lat, lng]
                // order as above.
                originLocation.longitude = service?.location?.get(1) ?: 0.0
                originLocation.latitude = service?.location?.get(0) ?: 0.0

                // check status
                if (isValid(originLocation)) {
                    val distance = location.distanceTo(originLocation)
                    if (distance < 500) {
                        //check last alerts
                        if (lastAlertState != null && lastAlertState === UserData.getInstance().serviceStatus) {
                            // had alert befor
                        } else {
                            // show new alert
                            lastAlertState = UserData.getInstance().serviceStatus
                            showBaseDistanceAlert()
                        }
                    }
                }
            }
            else -> {}
        }
    }

    val delayHandler = Handler()
    var runningDelayCalculation = false
    /**
     * The radius in meters within which a recent fix counts as standing still near the base point.
     */
    val minDistanceCalculator = 50
    /**
     * Set by setDelayStatus at the start of each cycle and read 60 s later inside the posted
     * block.
     */
    lateinit var delayLocationBase: Location
    /**
     * Runs one cycle per 60 s while fixes exist. An empty list clears the flag and stops, so the
     * next fused fix restarts the loop. A minute counts as delayed when at least size/2 (integer
     * division) of UserData.lastLocations are within 50 m of the base. For example, with 7 points,
     * 3 within 50 m is delayed and 2 is driving. Two or fewer points skip the evaluation.
     */
    private fun startDelayCalculator() {
        if (UserData.getInstance().lastLocations.isEmpty()) {
            runningDelayCalculation = false
            return
        }
        setDelayStatus()
        Log.i("DelayCalculator", "run :startDelayCalculator")
        delayTimer.postDelayed({
            Log.i("DelayCalculator", "DelayedRun :go for Calculate")
            val locations = UserData.getInstance().lastLocations
            val size = UserData.getInstance().lastLocations.size
            if (size > 2) {
                var testCount = 0
                for (i in locations.indices) {
                    val dis = delayLocationBase.distanceTo(locations[i])
                    Log.i("DelayCalculator", "Diff point $i =$dis")
                    if (dis < minDistanceCalculator) {
                        testCount++
                    }
                }

                val isDelayState = testCount >= size / 2
                Log.i(
                    "DelayCalculator", "result : " + testCount + " of " + size +
                            " location have distance below " + minDistanceCalculator +
                            " meter , final result=" + if (isDelayState) "DELAYED MINUTE " else "DRIVING MINUTE"
                )
                // A delayed minute is stored with its distances to the records at index 0, 4 and 9
                // of allRecords, each set only when the history is long enough. With 6 records,
                // lastDelayDistance and last5DelayDistance are set and last10DelayDistance keeps
                // its default.
                if (isDelayState) {
                    val delayEntity = DelayEntity(
                        delayLocationBase.latitude.toFloat(),
                        delayLocationBase.longitude.toFloat(),
                        delayLocationTime,
                        delayServiceStatus
                    )
                    //update last delay points distance
                    val currentDelayHistory =
                        DelayDbRepository.getInstance(applicationContext).allRecords
                    if (currentDelayHistory.size > 0) {
                        val lastDelayPoint = currentDelayHistory[0]
                        Log.i(
                            "DelayCalculatorLast",
                            "last item time=" + lastDelayPoint.time + " currentTime=" + delayLocationTime
                        )
                        val lastDlocation = Location("")
                        lastDlocation.latitude = lastDelayPoint.latitude!!.toDouble()
                        lastDlocation.longitude = lastDelayPoint.longitude!!.toDouble()
                        val dis = delayLocationBase.distanceTo(lastDlocation)
                        Log.i("DelayCalculatorLast", "distance to last delay location=$dis")
                        delayEntity.lastDelayDistance =
                            dis.toInt()
                    }
                    if (currentDelayHistory.size > 4) {
                        val fiveLastDelayPoint = currentDelayHistory[4]
                        Log.i(
                            "DelayCalculatorLast",
                            "5 last item time=" + fiveLastDelayPoint.time + " currentTime=" + delayLocationTime
                        )
                        val lastDlocation = Location("")
                        lastDlocation.latitude = fiveLastDelayPoint.latitude!!.toDouble()
                        lastDlocation.longitude = fiveLastDelayPoint.longitude!!.toDouble()
                        val dis = delayLocationBase.distanceTo(lastDlocation)
                        Log.i("DelayCalculatorLast", "distance to 5 last delay location=$dis")
                        delayEntity.last5DelayDistance =
                            dis.toInt()
                    }
                    if (currentDelayHistory.size > 9) {
                        val lastDelayPoint = currentDelayHistory[9]
                        Log.i(
                            "DelayCalculatorLast",
                            "10 last item time=" + lastDelayPoint.time + " currentTime=" + delayLocationTime
                        )
                        val lastDlocation = Location("")
                        lastDlocation.latitude = lastDelayPoint.latitude!!.toDouble()
                        lastDlocation.longitude = lastDelayPoint.longitude!!.toDouble()
                        val dis = delayLocationBase.distanceTo(lastDlocation)
                        Log.i("DelayCalculatorLast", "distance to 10 last delay location=$dis")
                        delayEntity.last10DelayDistance =
                            dis.toInt()
                    }
                    DelayDbRepository.getInstance(applicationContext).insert(delayEntity)
                }
            } else {
                Log.i("DelayCalculator", "ERROR : NOT ENOUGH LOCATION  TO PROCESS")
            }
            // The next cycle is scheduled whether or not this minute was stored, and it first
            // picks a new base through setDelayStatus.
            startDelayCalculator()
        }, 60000)
    }

    /**
     * Sends only the records not yet marked as sent, even when there are none, and removes them
     * from the table on success. Failure and error do nothing, so those records still count toward
     * the "more than two unsent" trigger in the next setDelayStatus.
     */
    private fun sendDelayHistory() {
        Log.i("sendDelayHistory", " sendDelayHistory Called")
        val delayEntityList =
            DelayDbRepository.getInstance(applicationContext).allRecords
        val currentPendingDelays: MutableList<DelayEntity> = ArrayList()
        for (item in delayEntityList) {
            if (!item.isSend) {
                currentPendingDelays.add(item)
            }
        }
        val delayRequest = DelayRequest(currentPendingDelays)
        HttpRequest.getInstance(applicationContext).report!!
            .sendDelays(
                delayRequest,
                object : IHttpCallBack<Any?> {
                    override fun start() {}
                    override fun failed(code: String?) {}
                    override fun error(error: String?) {}
                    override fun success(`object`: Any?) {
                        Log.i("cpyDelayHistory", "delay size = " + currentPendingDelays.size + " saved")
                        for (delayEntity in currentPendingDelays) {
                            Log.i(
                                "cpyDelayHistory",
                                "delay item time =" + delayEntity.time + " saved"
                            )
                        }
                        for (i in currentPendingDelays.indices) {
                            currentPendingDelays[i].isSend = true
                        }
                        DelayDbRepository.getInstance(applicationContext)
                            .deleteRecords(currentPendingDelays)
                    }

                    override fun end() {}
                }
            )
    }

    /**
     * Alive and in the background: the map is brought forward and DEST_ALERT is sent. No app task:
     * TURN_ON is sent, AuthActivity is started and a pending flag is stored. In the foreground:
     * only DEST_ALERT is sent. The base and exit alerts below follow the same pattern with their
     * own action and flag.
     */
    private fun showDestDistanceAlert() {
        Log.i("distanceCalculate", "showDestDistanceAlert Called")
        if (isMainActivityAlive() && isApplicationBroughtToBackground()) {
            Log.i("BaseAlertDebug", "STATE 1 app alive and in background")
            val notifyIntent = Intent(applicationContext, MainMapActivity::class.java)
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            applicationContext.startActivity(notifyIntent)
            sendBroadcast(Intent("DEST_ALERT"))
        } else if (!isMainActivityAlive()) {
            Log.i("newServiceDebug", " STATE 2 not alive ")
            sendBroadcast(Intent("TURN_ON"))
            val mainIntent = Intent(applicationContext, AuthActivity::class.java)
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            applicationContext.startActivity(mainIntent)
            SharedPreference.setDestAlertPending(true, applicationContext)
        } else {
            Log.i("BaseAlertDebug", "STATE 3 app alive and in Foreground")
            sendBroadcast(Intent("DEST_ALERT"))
        }
    }

    private fun showBaseDistanceAlert() {
        Log.i("distanceCalculate", "showBaseDistanceAlert Called")
        if (isMainActivityAlive() && isApplicationBroughtToBackground()) {
            Log.i("BaseAlertDebug", "STATE 1 app alive and in background")
            val notifyIntent = Intent(applicationContext, MainMapActivity::class.java)
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            applicationContext.startActivity(notifyIntent)
            sendBroadcast(Intent("BASE_ALERT"))
        } else if (!isMainActivityAlive()) {
            Log.i("newServiceDebug", " STATE 2 not alive ")
            sendBroadcast(Intent("TURN_ON"))
            val mainIntent = Intent(applicationContext, AuthActivity::class.java)
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            applicationContext.startActivity(mainIntent)
            SharedPreference.setBaseAlertPending(true, applicationContext)
        } else {
            Log.i("BaseAlertDebug", "STATE 3 app alive and in Foreground")
            sendBroadcast(Intent("BASE_ALERT"))
        }
    }

    private fun showExitDestAlert() {
        Log.i("distanceCalculate", "showBaseDistanceAlert Called")
        if (isMainActivityAlive() && isApplicationBroughtToBackground()) {
            Log.i("BaseAlertDebug", "STATE 1 app alive and in background")
            val notifyIntent = Intent(applicationContext, MainMapActivity::class.java)
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            applicationContext.startActivity(notifyIntent)
            sendBroadcast(Intent("EXIT_ALERT"))
        } else if (!isMainActivityAlive()) {
            Log.i("newServiceDebug", " STATE 2 not alive ")
            sendBroadcast(Intent("TURN_ON"))
            val mainIntent = Intent(applicationContext, AuthActivity::class.java)
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            applicationContext.startActivity(mainIntent)
            SharedPreference.setExitAlertPending(true, applicationContext)
        } else {
            Log.i("BaseAlertDebug", "STATE 3 app alive and in Foreground")
            sendBroadcast(Intent("EXIT_ALERT"))
        }
    }

    /**
     * Minutes before a reservation at which the START_ALARM handling aims to fire the alarm.
     */
    val alarmBeforTime = 30

    /**
     * A coordinate of exactly 0.0 is taken to mean missing, since callers fill absent origin or
     * destination values with 0.0. A point on the equator or prime meridian is therefore also
     * rejected.
     */
    fun isValid(location: Location?): Boolean {
        return location != null && location.latitude != 0.0 && location.longitude != 0.0
    }

    /**
     * Called from onCreate on the main thread, so Looper.myLooper() is the main looper and fused
     * callbacks run there too.
     */
    private fun startLocationUpdates() {
        Log.i("NewLocationListener","startLocationUpdates")
        locationManager = this.applicationContext.getSystemService(LOCATION_SERVICE) as LocationManager
        Log.i("NewLocationListener", "SETUP REQUEST LOCATION")
        val mFusedLocationClient: FusedLocationProviderClient =
            LocationServices.getFusedLocationProviderClient(this.applicationContext)
        createLocationRequest()

        mFusedLocationClient.requestLocationUpdates(
            mLocationRequest!!,
            fusedLocationCallback, Looper.myLooper()
        )
    }

    /**
     * Rejects fixes whose reported accuracy radius, in meters, is greater than the driver's
     * max_accuracy, or greater than 40 with no driver. With the default, accuracy 35 passes and 45
     * fails; exactly 40 passes.
     */
    fun isValidLocation(newLocation: Location): Boolean {
        val driver = UserData.getInstance().driver
        val maxAccuracy = if (driver != null) {
            driver.max_accuracy
        } else {
            40
        }
        val satellites = if (driver != null) {
            driver.min_satellites
        } else {
            4
        }
        Log.i(
            "successLocationListener", "isValidLocation newLocation Accuracy=" + newLocation.accuracy
                    + " , max_accuracy=" + maxAccuracy + " min_satellites=" + satellites
        )
        if (newLocation.accuracy > maxAccuracy) {
            Log.i("successLocationListener", "NOT VALID LOCATION")
            return false
        } else {
            Log.i("successLocationListener", " VALID LOCATION")
            return true
        }
    }

    /**
     * Only logs and defers to the base class; removing the task does not stop the service here.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        Log.i("onTaskRemoved", "CALLED")
        super.onTaskRemoved(rootIntent)
    }

    /**
     * Ensures a sound player exists and moves into the foreground on every start request.
     * START_NOT_STICKY means the system does not recreate the service after killing it.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        Log.i(locationTag, "Service onStartCommand")
        if (newServiceSound == null) {
            newServiceSound = MediaPlayer.create(applicationContext, R.raw.newserv)
        }
        goForStartForegroundService()
        return START_NOT_STICKY
    }

    /**
     * Order matters: both Handlers must exist before startLocationUpdates and startTimer post
     * work. Each receiver is unregistered in a try block before being registered, so a receiver
     * that was never registered only raises a swallowed exception. br and newService are
     * registered as not exported, so only broadcasts from within the app reach them.
     */
    override fun onCreate() {
        super.onCreate()
        Log.i(locationTag, "Service onCreate")
        timer = Handler()
        delayTimer = Handler()
        startLocationUpdates()
        startTimer()
        val intentFilter = IntentFilter(BACKGROUND_ACTION)
        intentFilter.addAction(FOREGROUND_ACTION)
        intentFilter.addAction("START_ALARM")
        intentFilter.addAction("CANCEL_TIMER")
        intentFilter.addAction("START_SERVICE_ALARM")
        intentFilter.addAction("FINISH_SERVICE")
        // The actions handled by newService; an action missing here never reaches its branches.
        var intentFilterNewService = IntentFilter("NEW_SERVICE_EVENT")
        // for receive canceled event
        intentFilterNewService.addAction("DEPRIVED_EVENT")
        intentFilterNewService.addAction("CLEAR_FILTER")
        intentFilterNewService.addAction("MESSAGE_DIALOG_EVENT")
        intentFilterNewService.addAction(FINISHED_EVENT)
        intentFilterNewService.addAction("NEW_RESERVE_SERVICE_EVENT")
        intentFilterNewService.addAction("ALARM_EVENT")
        intentFilterNewService.addAction(STOP_SOUND)
        intentFilterNewService.addAction(PLAY_SOUND)
        intentFilterNewService.addAction("CANCEL_RESERVE_EVENT")
        // Registered without a prior unregister, unlike the receivers below.
        startNetworkBroadcastReceiver()
        try {
            unregisterReceiver(br)
        } catch (ex: Exception) {
        }
        try {
            unregisterReceiver(gpsBroadcast)
        } catch (ex: Exception) {
        }
        try {
            unregisterReceiver(ringerMode)
        } catch (ex: Exception) {
        }
        try {
            unregisterReceiver(newService)
        } catch (ex: Exception) {
        }
        try {
            unregisterReceiver(battryReceiver)
        } catch (ex: Exception) {
        }
        try {
            ContextCompat.registerReceiver(
                this,
                br,
                intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        try {
            registerReceiver(gpsBroadcast, IntentFilter("android.location.PROVIDERS_CHANGED"))
        } catch (ex: Exception) {
        }
        try {
            registerReceiver(ringerMode, IntentFilter("android.media.RINGER_MODE_CHANGED"))
        } catch (ex: Exception) {
        }
        try {
            ContextCompat.registerReceiver(
                this,
                newService,
                intentFilterNewService,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            registerReceiver(
                battryReceiver,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            )
        } catch (ex: Exception) {
        }

        try {
            registerReceiver(
                battryReceiver,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            )
        } catch (ex: Exception) {
        }
    }

    /**
     * Stops the fused updates, unregisters every receiver and removes the upload and delay loops,
     * so nothing of the service runs on after it stops.
     */
    override fun onDestroy() {
        Log.i("closeServiceReceiver", "onDestroy called")
        // SERVICE_CLOSED goes out before the updates and receivers are torn down.
        sendBroadcast(Intent("SERVICE_CLOSED"))
        stopLocationUpdates()
        unregisterReceiver(networkStateReceiver)
        unregisterReceiver(gpsBroadcast)
        unregisterReceiver(ringerMode)
        unregisterReceiver(br)
        unregisterReceiver(newService)
        unregisterReceiver(battryReceiver)
        timer.removeCallbacksAndMessages(null)
        delayTimer.removeCallbacksAndMessages(null)
        // The player is released last so no sound keeps native resources after the service ends.
        newServiceSound?.release()
        super.onDestroy()
    }

    private lateinit var networkStateReceiver: NetworkStateReceiver
    /**
     * Listens for CONNECTIVITY_ACTION with this service added as the listener. networkAvailable
     * and networkUnavailable then update networkEnable.
     */
    fun startNetworkBroadcastReceiver() {
        networkStateReceiver = NetworkStateReceiver()
        networkStateReceiver.addListener(this)
        this.registerReceiver(
            networkStateReceiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
    }

    override fun networkAvailable() {
        networkEnable = true
        Handler().postDelayed({
        }, 5000)
    }

    /**
     * Logs how many locations are waiting in the database while offline; they are uploaded by the
     * timer loop after the network returns.
     */
    override fun networkUnavailable() {
        networkEnable = false
        Log.i(
            locationTag,
            " network UN Available  locationSize = " + LocationDbRepository.getInstance(
                applicationContext
            ).allRecords.size
        )
    }

    /**
     * From API 23, only the GPS provider counts. Below that, any location mode other than off
     * counts, and a missing setting reads as disabled.
     */
    private fun isLocationEnabled(): Boolean {
        val locationEnabled: Boolean
        locationEnabled = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val locationManager = getSystemService(LocationManager::class.java)
            locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } else {
            try {
                Settings.Secure.getInt(contentResolver, Settings.Secure.LOCATION_MODE) !=
                        Settings.Secure.LOCATION_MODE_OFF
            } catch (e: Settings.SettingNotFoundException) {
                false
            }
        }
        return locationEnabled
    }

    /**
     * Removes only the fused callback, which is the one startLocationUpdates registered.
     */
    private fun stopLocationUpdates() {
        LocationServices.getFusedLocationProviderClient(this.applicationContext).removeLocationUpdates(fusedLocationCallback)
    }
    /**
     * The service supports only being started; any bind attempt throws
     * UnsupportedOperationException.
     */
    override fun onBind(intent: Intent): IBinder? {
        throw UnsupportedOperationException("Not yet implemented")
    }

    /**
     * Broadcast action names shared with other components, and the label strings that are stored
     * as EventEntity types and uploaded by sendEvents.
     */
    companion object {
        const val TAG = "SocketManager"
        const val SOCKET_URL = "http://203.0.113.10:6001/"
        const val BACKGROUND_ACTION = "BACKGROUND_ACTION"
        const val FOREGROUND_ACTION = "FOREGROUND_ACTION"
        const val MESSAGE_EVENT = "MESSAGE_EVENT"
        const val CONNECT_EVENT = "CONNECT_EVENT"
        const val DISCONNECT_EVENT = "DISCONNECT_EVENT"
        const val BALANCE_EVENT = "BALANCE_EVENT"
        const val FINISHED_EVENT = "FINISHED_EVENT"
        const val EXTRA_JSON_TAG = "EXTRA_JSON_EVENT"
        const val AVAILABLE_EVENT = "AVAILABLE_EVENT"
        const val GPS_ENABLED = "GPS_ENABLED"
        const val GPS_DISABLED = "GPS_DISABLED"
        const val UPDATE_LOCATION = "UPDATE_LOCATION"
        const val UPDATE_STATE = "UPDATE_STATE"
        const val PLAY_SOUND = "PLAY_SOUND"
        const val STOP_SOUND = "STOP_SOUND"
        const val ServiceDeprived = "ServiceDeprived"
        const val ServiceFinished = "ServiceFinished"
        const val ServiceUpdated = "ServiceUpdated"
        const val ServiceStatusUpdated = "ServiceStatusUpdated"
        const val ServicePending = "ServicePending"
        const val ServiceCanceled = "ServiceCanceled"
        const val MessageCreated = "MessageCreated"
        const val BalanceUpdated = "BalanceUpdated"
        const val DriverAvailableUpdated = "DriverAvailableUpdated"
        const val SOCKET_CHANNEL = "drivers-"
        /**
         * These labels are stored and uploaded as written, so changing one changes the event type
         * the server receives.
         */
        const val network_on = "Internet Connected"
        const val network_off = "Internet Disconnected"
        const val GPS_Event_on = "GPS Enable"
        const val GPS_Event_off = "GPS Disable"
        const val Battery15 = "Battery Low 15"
        const val Battery5 = "Battery Low 5"
        const val SoundMode = "Sound Mode"
        const val VibrateMode = "Silent Mode"
        const val MuteMode = "Silent Mode"
        const val powerSavingEnable = "Power Saving Enabled"
        const val powerSavingDisable = "Power Saving Disabled"
        const val event_echo = "BroadcastNotificationCreated"
    }
}
