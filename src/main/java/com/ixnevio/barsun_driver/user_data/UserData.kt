/*
 * Holds the driver app's shared session state in one lazily created object reached through
 * getInstance() or instance: location history, service lists, reports, alarm timings, captured
 * images, notifications and connection flags. save writes that object into a Bundle under
 * KEY_BUNDLE. restore reads it back only while no instance exists, so it must run before anything
 * calls getInstance(). Otherwise a fresh object is created and the saved one is ignored. setStatus
 * turns serviceDetail's status string into an AppState on the shared instance.
 */
package com.ixnevio.barsun_driver.user_data

import android.content.Context
import android.graphics.Bitmap
import android.location.Location
import android.os.Bundle
import android.util.Log
import com.ixnevio.barsun_driver.Utils.SharedPreference
import com.ixnevio.barsun_driver.enums.AppState
import com.ixnevio.barsun_driver.models.ClosingItemsModel
import com.ixnevio.barsun_driver.models.CoordinateItem
import com.ixnevio.barsun_driver.models.EventItem
import com.ixnevio.barsun_driver.models.NotificationItem
import com.ixnevio.barsun_driver.models.ReportData
import com.ixnevio.barsun_driver.server.Responses.LeagueResult
import com.ixnevio.barsun_driver.user_data.root.Root
import com.ixnevio.barsun_driver.user_data.service.Services
import java.io.File
import java.io.Serializable

class UserData private constructor() : Serializable {
    var lastLocation: Location? = null
    /**
     * Only addLocation caps this list; adding to it directly skips the limit.
     */
    val lastLocations: MutableList<Location> = ArrayList()
    var openServices: Services? = null
    var reservedServices: MutableList<ReservedServiceDetail> = ArrayList()
    var closedServices: Services? = null

    var leagueData: LeagueResult? = null

    var root: Root? = null

    var driver: Driver? = null

    var updateUrl: String = ""
    var updateVersion: String = ""

    var locationList: MutableList<CoordinateItem> = ArrayList()
    var isAppInBackground = false
    var networkAvailable = false


    // Keeps only the 10 most recent locations
    fun addLocation(location: Location) {
        // Adding at index size appends, so the newest location is last. On the 11th add the size
        // reaches 11, and removeAt(0) drops the oldest to return to 10.
        lastLocations.add(lastLocations.size, location)
        if (lastLocations.size > 10) {
            lastLocations.removeAt(0)
        }
    }

    var dailyReport: ReportData? = null
    var weeklyReport: ReportData? = null
    var monthlyReport: ReportData? = null
    var serviceDetail: ServiceDetail? = null
    var serviceStatus = AppState.NONE
    var isBackFromAbsent: Boolean = false
    var playServiceEnable: Boolean = true
    var setupServiceAlarm = false
    /**
     * Holds 60 000 as a Long; reservePendingTime below has the same value but is an Int.
     */
    var pendingTime = 60 * 1000L
    var closingItems: MutableList<ClosingItemsModel> = ArrayList()
    var serviceAlarmLocation: Location? = null
    var reservePendingTime = 60 * 1000
    /**
     * Holds 120 000, twice pendingTime.
     */
    var alarmTime = 120 * 1000L
    var readyForService = false
    var alarmServiceState = false
    private var calculatedDelay = 0
    var serviceAlarmRunning = false
    var newServiceState = false
    var imageFileSign: File? = null
    var imageFileFactor: File? = null
    var imageBitmapSign: Bitmap? = null
    var imageBitmapFactor: Bitmap? = null
    var eventList: List<EventItem> = ArrayList()

    var seconds1 = 0
    var seconds2 = 0
    var getNotificationList = false
    var notificationList: MutableList<NotificationItem> = ArrayList()

    var isSocketConnected = false
    var unreadMessages = 0
    var fcmToken = ""

    /**
     * Always writes to the object returned by getInstance(), not necessarily this one. For
     * example, "loading_finished" gives AppState.LOADING_FINISHED. A null serviceDetail, a null
     * status or any unlisted string gives AppState.NONE.
     */
    fun setStatus() {
        if (serviceDetail != null && serviceDetail!!.status != null) {
            when (serviceDetail!!.status) {
                "assigned" -> {
                    getInstance().serviceStatus = AppState.ASSIGNED
                }
                "heading_to_origin" -> {
                    getInstance().serviceStatus = AppState.HEAD_TO_ORIGIN
                }
                "arrived_at_origin" -> {
                    getInstance().serviceStatus = AppState.ARRIVED_AT_ORIGIN
                }
                "loading_started" -> {
                    getInstance().serviceStatus = AppState.LOADING_STARTED
                }
                "loading_finished" -> {
                    getInstance().serviceStatus = AppState.LOADING_FINISHED
                }
                "heading_to_destination" -> {
                    getInstance().serviceStatus = AppState.HEAD_TO_DESTINATION
                }
                "arrived_at_destination" -> {
                    getInstance().serviceStatus = AppState.ARRIVED_AT_DESTINATION
                }
                "unloading_started" -> {
                    getInstance().serviceStatus = AppState.UNLOADING_START
                }
                else -> {
                    getInstance().serviceStatus = AppState.NONE
                }
            }
        } else {
            getInstance().serviceStatus = AppState.NONE
        }
    }

    fun getToken(context: Context): String {
        // Returns the token stored through SharedPreference, or an empty string when that returns
        // null.
        return SharedPreference.getToken(context) ?: ""
    }

    companion object {
        const val KEY_BUNDLE = "KEY_BUNDLE"
        /**
         * Stays null until the first getInstance() call or a successful restore.
         */
        private var instanceClass: UserData? = null
        /**
         * Renaming the getter to instanceRef keeps it from clashing on the JVM with the
         * getInstance() function below, which has the same name and signature.
         */
        @get:JvmName("instanceRef")
        val instance: UserData get() = getInstance()

        @JvmStatic
        fun getInstance(): UserData {
            if (instanceClass == null) {
                instanceClass = UserData()
            }
            return instanceClass!!
        }

        @Synchronized
        fun save(outState: Bundle) {
            Log.i("SaveIntanceDebug", " save:1")
            if (instanceClass != null) {
                outState.putSerializable(KEY_BUNDLE, instanceClass)
                Log.i("SaveIntanceDebug", " save:DONE")
            } else {
                Log.i("SaveIntanceDebug", " No need To Save")
            }
        }

        // Restores the saved instance only when none exists yet
        @JvmStatic
        @Synchronized
        fun restore(savedInstanceState: Bundle?) {
            Log.i("SaveIntanceDebug", " restore:1")
            if (instanceClass == null) {
                if (savedInstanceState != null) {
                    if (savedInstanceState.containsKey(KEY_BUNDLE)) {
                        Log.i("SaveIntanceDebug", " restore:  RESTORED")
                        // The value stored by save is cast back to UserData. When the key is
                        // missing or the Bundle is null, the holder stays null and the next
                        // getInstance() builds an empty object.
                        instanceClass =
                            savedInstanceState.getSerializable(KEY_BUNDLE) as UserData
                    } else {
                        Log.i("SaveIntanceDebug", " restore:   NOT RESTORE : savedInstanceState is null")
                    }
                } else {
                    Log.i("SaveIntanceDebug", " restore:   NOT RESTORE : savedInstanceState is null")
                }
            } else {
                Log.i("SaveIntanceDebug", " restore: NOT RESTORE : instanceClass is null")
            }
        }
    }

}
