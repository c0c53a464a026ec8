/*
 * Feeds pushes into MyFirebaseMessagingService as the push service would deliver them. It checks
 * what each message type stores in UserData and SharedPreference and which broadcast it sends.
 * Each test begins from freshProcess, with fine location granted before the service is created.
 * push runs the main looper after every message, so posted work is done before the asserts, and
 * lastBroadcast also checks that each broadcast is limited to the app's package. appInFront puts
 * MainMapActivity in the task list; the last test shows a ShowDialog push then sending
 * SERVER_DIALOG instead of starting AuthActivity.
 */
package com.ixnevio.barsun_driver

import android.Manifest
import android.app.ActivityManager
import android.content.ComponentName
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.ixnevio.barsun_driver.BgTestSupport.actions
import com.ixnevio.barsun_driver.BgTestSupport.advance
import com.ixnevio.barsun_driver.BgTestSupport.app
import com.ixnevio.barsun_driver.BgTestSupport.broadcasts
import com.ixnevio.barsun_driver.BgTestSupport.startedActivity
import com.ixnevio.barsun_driver.Utils.SharedPreference
import com.ixnevio.barsun_driver.user_data.Driver
import com.ixnevio.barsun_driver.user_data.UserData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    private lateinit var service: MyFirebaseMessagingService
    /**
     * A getter, so it reads the UserData built after freshProcess rather than one from an earlier
     * test.
     */
    private val user get() = UserData.getInstance()

    @Before
    fun setUp() {
        BgTestSupport.freshProcess()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
    }

    /** Delivers a push as the push service does. */
    private fun push(vararg data: Pair<String, String>) {
        // Every pair goes into the Bundle as a string, so numbers and JSON arrive as strings, as
        // they do in data messages.
        service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } }))
        // advance(0) runs the main looper's due tasks without moving the clock.
        advance(0)
    }

    /**
     * Fails the test if the last broadcast is not limited to this app's package.
     */
    private fun lastBroadcast() = broadcasts().last().also { assertEquals(app.packageName, it.`package`) }

    /**
     * One running task whose base and top activity are both MainMapActivity.
     */
    private fun appInFront() = shadowOf(app.getSystemService(ActivityManager::class.java)).setTasks(listOf(
        ActivityManager.RunningTaskInfo().apply {
            baseActivity = ComponentName(app, "com.ixnevio.barsun_driver.Activitys.MainMapActivity")
            topActivity = baseActivity
        }))

    /**
     * The current time in the format that pending_at and created_at carry.
     */
    private val now get() = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

    @Test
    fun offersAreStoredWithTheirTimeLeftAndAnnounced() {
        // An offer sent now and pending for 60 s. The time left is read in milliseconds, and the
        // window of 58000 to 60000 allows for the seconds-only timestamp and the run's own delay.
        push("type" to "ReserveServicePending", "pending_at" to now, "pending_time" to "60", "id" to "7")
        assertEquals(7, SharedPreference.getNewReserveServiceId(app))
        assertTrue(user.reservePendingTime in 58000..60000)
        assertTrue(user.newServiceState)
        assertEquals("NEW_RESERVE_SERVICE_EVENT", lastBroadcast().action)
        // Once the 60 s run out, newServiceState is expected to drop back to false.
        advance(60)
        assertFalse(user.newServiceState)
        push("type" to "ServicePending", "pending_at" to now, "pending_time" to "45", "id" to "9")
        assertEquals(9, SharedPreference.getNewServiceId(app))
        assertTrue(user.pendingTime in 43000L..45000L)
        assertEquals("NEW_SERVICE_EVENT", lastBroadcast().action)
        push("type" to "ReservedServiceCanceled")
        assertEquals("CANCEL_RESERVE_EVENT", lastBroadcast().action)
    }

    @Test
    fun tripEndingPushesAreBroadcast() {
        mapOf("ServiceCanceled" to "CANCEL_EVENT", "ServiceDeprived" to "DEPRIVED_EVENT",
            "ServiceFinished" to "FINISHED_EVENT").forEach { (type, action) ->
            push("type" to type)
            assertEquals(action, lastBroadcast().action)
        }
    }

    @Test
    fun statusBalanceAndAvailabilityPushesUpdateTheDriver() {
        // The driver starts as absent, so the availability push below has something to reverse.
        user.driver = Driver(null).apply { absent = true }
        push("type" to "ServiceStatusUpdated")
        assertEquals("REFRESH_FCM", lastBroadcast().action)
        push("type" to "ServiceUpdated", "message" to "Destination changed")
        assertEquals(listOf("REFRESH_FCM", "MESSAGE_DIALOG_EVENT"), actions().takeLast(2))
        assertEquals("Destination changed", lastBroadcast().getStringExtra("message"))
        // The balance arrives as JSON in data, and a negative amount is kept as sent.
        push("type" to "BalanceUpdated", "data" to "{\"balance\":-2500}")
        assertEquals(-2500, user.driver!!.balance)
        assertEquals("BALANCE_EVENT", lastBroadcast().action)
        // A body beside data does not stop the balance from being updated.
        push("type" to "BalanceUpdated", "body" to "Your balance changed", "data" to "{\"balance\":1200}")
        assertEquals(1200, user.driver!!.balance)
        push("type" to "DriverAvailableUpdated", "available" to "true", "absent" to "false",
            "status" to "queue", "description" to "In the queue")
        // available true and absent false are expected to set both flags and to clear absent on
        // the driver.
        assertTrue(user.readyForService && user.isBackFromAbsent)
        assertEquals(listOf(false, "queue", "In the queue"),
            user.driver!!.run { listOf(absent, status, status_description) })
        assertEquals("AVAILABLE_EVENT", lastBroadcast().action)
    }

    @Test
    fun aNewMessageIsAddedAndCounted() {
        // notifications carries the unread count, and the new message goes first in
        // notificationList.
        push("type" to "MessageCreated", "notification_id" to "n-1", "created_at" to now,
            "message" to "Your documents were approved", "notifications" to "3")
        assertEquals("Your documents were approved", user.notificationList[0].data!!.message)
        assertEquals(3, user.unreadMessages)
        assertEquals("MESSAGE_EVENT", lastBroadcast().action)
    }

    @Test
    fun serverDialogsAndCommandsReachTheScreensOrWaitForThem() {
        val config = "{\"title\":\"Notice\"}"
        // With no task in front, ShowDialog keeps the config in SharedPreference, sends TURN_ON
        // and starts AuthActivity.
        push("type" to "ShowDialog", "config" to config)
        assertEquals(config, SharedPreference.getServerDialogConfig(app))
        assertEquals("TURN_ON", lastBroadcast().action)
        assertEquals(".Activitys.AuthActivity", startedActivity())
        // A START command starts AuthActivity again, and TURN_ON follows only after the clock
        // moves 5 s.
        push("type" to "Command", "action" to "START")
        assertEquals(".Activitys.AuthActivity", startedActivity())
        advance(5)
        assertEquals("TURN_ON", lastBroadcast().action)
        push("type" to "Command", "action" to "REFRESH")
        assertEquals("REFRESH_FCM", lastBroadcast().action)
        appInFront()
        // With MainMapActivity in front, the same push sends SERVER_DIALOG carrying the config
        // after TURN_ON, and no activity is started.
        push("type" to "ShowDialog", "config" to config)
        assertEquals(listOf("TURN_ON", "SERVER_DIALOG"), actions().takeLast(2))
        assertEquals(config, lastBroadcast().getStringExtra("config"))
        assertEquals(null, startedActivity())
    }
}
