/*
 * Tests reserve offers, the reserve strip, reserve reminders and dialogs sent by the server. Each
 * case delivers push messages straight to MyFirebaseMessagingService, then watches the dialogs and
 * UserData that follow. push turns string pairs into a RemoteMessage and idles the main looper,
 * and appInFront makes the ActivityManager report the main activity on top, which the dialog tests
 * set before pushing. latest returns views only from a dialog that is still showing, so a closed
 * dialog reads as null. Timers run by moving the main looper's clock ahead.
 */
package com.ixnevio.barsun_driver.main

import android.app.ActivityManager
import android.content.ComponentName
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.ixnevio.barsun_driver.Activitys.MainMapActivity
import com.ixnevio.barsun_driver.LocationService
import com.ixnevio.barsun_driver.MyFirebaseMessagingService
import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.Utils.SharedPreference
import com.ixnevio.barsun_driver.user_data.UserData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.TimeUnit

/** Reserve offers, the reserve strip and server dialogs, as the main screen shows them. */
class ReservesAndDialogsTest : MainScreenTestBase() {

    /**
     * Each call sets up a new service instance; every pair becomes a string in the message's data
     * bundle.
     */
    private fun push(vararg data: Pair<String, String>) {
        Robolectric.setupService(MyFirebaseMessagingService::class.java)
            .onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } }))
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** The push service sees the app's task in front. */
    private fun appInFront() = shadowOf(app.getSystemService(ActivityManager::class.java)).setTasks(listOf(
        ActivityManager.RunningTaskInfo().apply {
            baseActivity = ComponentName(app, MainMapActivity::class.java)
            topActivity = baseActivity
        }))

    /**
     * Null when no dialog exists or the latest one is dismissed, which lets waits detect a dialog
     * closing.
     */
    private fun latest(id: Int): View? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById(id)

    private fun reserveOffer() {
        // pending_time is 60 seconds, which is why the expiry test moves the clock 61 seconds.
        push("type" to "ReserveServicePending", "id" to "401", "pending_time" to "60")
        waitUntil { (latest(R.id.messageText) as? TextView)?.text == "شما یک سرویس رزرو جدید دارید" }
    }

    private fun serverDialogInFront(config: JsonObject = server.state.dialog) {
        appInFront()
        push("type" to "ShowDialog", "config" to config.toString())
        waitUntil { (latest(R.id.title) as? TextView)?.text == "پیام مدیریت" }
    }

    /**
     * Counts only exact matches, because requests matches by prefix and would also count longer
     * paths.
     */
    private fun gets(path: String) = requests("GET $path").count { it == "GET $path" }

    @Test
    fun anAcceptedReserveOfferIsApprovedAndCleared() {
        reserveOffer()
        // A long press accepts the offer: one approve POST must follow, and the stored new reserve
        // id must go back to -1.
        latest(R.id.AcceptService)!!.performLongClick()
        waitUntil { requests("POST /api/driver/services/reserves/401/approve").size == 1 && SharedPreference.getNewReserveServiceId(app) == -1 }
        assertEquals("reserved", server.state.service(401).get("status").asString)
        // The offer's timer ends with the dialog: no late decline follows the acceptance.
        val stops = shadowOf(app).broadcastIntents.count { it.action == "STOP_SOUND" }
        // STOP_SOUND broadcasts are counted before and after moving past the 60-second window;
        // equal counts show that the offer's timer no longer fires after acceptance.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        assertEquals(stops, shadowOf(app).broadcastIntents.count { it.action == "STOP_SOUND" })
    }

    @Test
    fun theReserveStripShowsTheFirstReserveAndItsTimeLeft() {
        push("type" to "Command", "action" to "REFRESH")
        val strip = map.rootView.findViewById<View>(R.id.reservedLayout)
        waitUntil { strip.visibility == View.VISIBLE }
        assertTrue(gets("/api/driver/services/reserves") > 0)
        val text = map.rootView.findViewById<TextView>(R.id.reserveBigText).text.toString()
        // Either 4:59 or 5:00 is accepted, because the time left depends on where the seconds
        // stand when the strip is drawn.
        assertTrue(text, text.endsWith("زمان باقیمانده: 4:59") || text.endsWith("زمان باقیمانده: 5:00"))
    }

    @Test
    fun aReserveFortyMinutesAwayIsRemindedAndTheReminderAccepted() {
        appInFront()
        // reserved_for is written as local time in yyyy-MM-dd HH:mm:ss, forty minutes after now.
        server.state.service(402).getAsJsonObject("reserve_info")
            .addProperty("reserved_for", LocalDateTime.now().plusMinutes(40).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
        Robolectric.buildService(LocationService::class.java).create().startCommand(0, 1)
        activity.setPage(MainMapActivity.RESERVE_PAGE)
        waitUntil { UserData.getInstance().reservedServices.firstOrNull()?.id == 402 }
        // Due 28 minutes before the reserve, 10 or 11 minutes on; it closes itself two minutes later.
        repeat(12) { if (latest(R.id.messageText) == null) ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES) }
        val text = (latest(R.id.messageText) as TextView).text.toString()
        assertTrue(text, text.endsWith("دقیقه تا شروع سرویس رزرو شما باقیمانده است."))
        latest(R.id.AcceptService)!!.performLongClick()
        // Accepting the reminder stores the alarm for 402 as accepted and closes the dialog.
        assertTrue(SharedPreference.getAlarmAccept("402", app))
        assertEquals(null, latest(R.id.AcceptService))
    }

    @Test
    fun aCancelledReserveIsAnnouncedAndLeavesTheReserves() {
        push("type" to "Command", "action" to "REFRESH")
        waitUntil { UserData.getInstance().reservedServices.size == 2 }
        settle() // the reserve page's own read and the refresh's both reply before the reserve is cancelled
        // Service 402 is marked canceled on the server only after both reads have replied; the
        // next read after the push must then leave only 403.
        server.state.service(402).addProperty("status", "canceled")
        push("type" to "ReservedServiceCanceled")
        assertEquals("سرویس رزور شما لغو شد.", (latest(R.id.subTitle) as TextView).text)
        waitUntil { UserData.getInstance().reservedServices.map { it.id } == listOf(403) }
    }

    @Test
    fun aReserveWithoutItsTimeIsStillListed() {
        // With reserved_for removed, 402 must still be listed next to 403.
        server.state.service(402).getAsJsonObject("reserve_info").remove("reserved_for")
        push("type" to "Command", "action" to "REFRESH")
        waitUntil { UserData.getInstance().reservedServices.map { it.id }.toSet() == setOf(402, 403) }
    }

    @Test
    fun aServerDialogSendsItsCommandThenRereadsTheDriver() {
        // The first button sends command 7; on acceptance the driver is read again, the dialog
        // closes and the stored dialog config is cleared.
        serverDialogInFront()
        val before = gets("/api/driver/user")
        latest(R.id.firstButton)!!.performClick()
        waitUntil { gets("/api/driver/user") > before && latest(R.id.firstButton) == null }
        assertEquals(listOf("7"), server.state.acceptedCommands)
        assertEquals(null, SharedPreference.getServerDialogConfig(app))
    }

    @Test
    fun aDialogWithNoButtonsShowsWithoutThem() {
        // deepCopy keeps the shared server dialog's buttons for the other tests; with no buttons,
        // firstButton is present but GONE.
        serverDialogInFront(server.state.dialog.deepCopy().apply { remove("buttons") })
        assertEquals(View.GONE, latest(R.id.firstButton)!!.visibility)
    }

    @Test
    fun aDialogPushedWhileTheAppIsAwayShowsWhenTheMapPageOpens() {
        // Without appInFront the push only stores the config; the newly opened activity then shows
        // it.
        push("type" to "ShowDialog", "config" to server.state.dialog.toString())
        assertTrue(SharedPreference.getServerDialogConfig(app) != null)
        activity = Robolectric.buildActivity(MainMapActivity::class.java).setup().get()
        assertEquals("پیام مدیریت", (latest(R.id.title) as TextView).text)
    }

    @Test
    fun anExpiredReserveOfferIsDropped() {
        reserveOffer()
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        assertEquals(-1, SharedPreference.getNewReserveServiceId(app))
        assertEquals(null, latest(R.id.AcceptService))
        assertTrue(requests("POST /api/driver/services/reserves/401/approve").isEmpty())
    }

    @Test
    fun aRefusedCommandLeavesTheDialogOpen() {
        serverDialogInFront()
        // The server's commandId is changed after the dialog is up, so the dialog still sends 7
        // and the server refuses it. The loading view hides, the dialog stays open and the driver
        // is not read again.
        server.state.dialog.addProperty("commandId", "99")
        val before = gets("/api/driver/user")
        latest(R.id.firstButton)!!.performClick()
        waitUntil { requests("GET /api/driver/commands/7/accept").size == 1 && latest(R.id.loading)?.visibility == View.GONE }
        assertTrue(latest(R.id.firstButton) != null)
        assertEquals(before, gets("/api/driver/user"))
        assertFalse(server.state.acceptedCommands.contains("7"))
    }
}
