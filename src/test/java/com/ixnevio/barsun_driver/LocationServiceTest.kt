/*
 * Drives LocationService under Robolectric against a StubServer and checks what the service
 * stores, broadcasts and uploads. Each test starts from freshProcess, a reset server and a token
 * that server issued. It then feeds fixes straight into the service's fused-location callback or
 * sends the broadcasts the service listens to. Database writes and uploads run on real threads, so
 * their results are polled with waitFor, while the service's timers run only when advance or tick
 * moves the main looper's clock. After each test, settle waits for requests and reachability
 * checks still running, so none of them reaches the next test.
 */
package com.ixnevio.barsun_driver

import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.google.android.gms.location.LocationResult
import com.google.gson.Gson
import com.ixnevio.barsun_driver.BgTestSupport.actions
import com.ixnevio.barsun_driver.BgTestSupport.advance
import com.ixnevio.barsun_driver.BgTestSupport.app
import com.ixnevio.barsun_driver.BgTestSupport.startedActivity
import com.ixnevio.barsun_driver.BgTestSupport.waitFor
import com.ixnevio.barsun_driver.DB.DelayDbRepository
import com.ixnevio.barsun_driver.DB.EventDbRepository
import com.ixnevio.barsun_driver.DB.LocationDbRepository
import com.ixnevio.barsun_driver.Utils.SharedPreference
import com.ixnevio.barsun_driver.enums.AppState
import com.ixnevio.barsun_driver.server.RoboPojo.ApproveResult
import com.ixnevio.barsun_driver.server.RoboPojo.service.ReservedDataItem
import com.ixnevio.barsun_driver.user_data.ReservedServiceDetail
import com.ixnevio.barsun_driver.user_data.ServiceDetail
import com.ixnevio.barsun_driver.user_data.UserData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkInfo
import stubserver.StubServer
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class LocationServiceTest {
    /**
     * Started and reset before each test. Its state records the coordinates, events, stops and
     * request lines it received, and the tests assert on these.
     */
    private lateinit var server: StubServer
    /**
     * Created and started once in setUp. The tests call its location callback and read its
     * networkEnable and netErrorCount fields directly.
     */
    private lateinit var service: LocationService
    /**
     * A getter, not a snapshot: each read queries the table again, so waitFor conditions see rows
     * that the service's threads write and delete.
     */
    private val locations get() = LocationDbRepository.getInstance(app).allRecords
    /**
     * The !! makes the test fail at once if the repository returns null.
     */
    private val events get() = EventDbRepository.getInstance(app).getAllRecords()!!

    @Before
    fun setUp() {
        // Comes before the service is built, so the service opens a new database and UserData
        // instead of those from the previous test.
        BgTestSupport.freshProcess()
        server = StubServer.start()
        server.reset()
        // A token the server issued, so uploads are accepted. Tests that need refusals or no
        // uploads replace it with another token or null.
        SharedPreference.setToken("Bearer " + server.state.issueToken(), app)
        // create followed by startCommand runs the service as a startService call would, with
        // flags 0 and start id 1.
        service = Robolectric.buildService(LocationService::class.java).create().startCommand(0, 1).get()
    }

    @After
    fun settle() = BgTestSupport.settle()

    /**
     * The fix is stamped with the wall-clock time and has a fixed longitude and 5 m accuracy, so
     * tests vary only the latitude. In latitude, 0.001 degree is about 111 m.
     */
    private fun fix(lat: Double, lng: Double = 51.4, accuracy: Float = 5f) = Location("fused").apply {
        latitude = lat; longitude = lng; this.accuracy = accuracy; time = System.currentTimeMillis()
    }

    /**
     * Each fix goes in its own LocationResult and through the callback synchronously and in order,
     * so the service sees separate updates.
     */
    private fun feed(vararg fixes: Location) =
        fixes.forEach { service.fusedLocationCallback.onLocationResult(LocationResult.create(listOf(it))) }

    /** One run of the service's upload cycle: 12 s by day, 60 s from 20:00 to 06:00. */
    private fun tick() = Calendar.getInstance()[Calendar.HOUR_OF_DAY].let { advance(if (it >= 20 || it < 6) 60 else 12) }

    @Test
    fun fixesAreStoredAndSentInBatchesOfNinety() {
        // The 95 fixes are 0.002 degree (about 220 m) apart, so none is skipped as being too close
        // to the previous one.
        val fixes = (0 until 95).map { fix(35.70 + it * 0.002) }
        feed(*fixes.toTypedArray())
        // Checked without waiting: the last fix and the 95 UPDATE_LOCATION broadcasts are expected
        // as soon as feed returns. Storing the fixes happens on another thread, hence the waitFor
        // after this.
        assertEquals(fixes.last(), UserData.getInstance().lastLocation)
        assertEquals(95, actions().count { it == "UPDATE_LOCATION" })
        waitFor("95 stored fixes") { locations.size == 95 }
        // Trace: the first tick uploads 90 of the 95 rows and deletes them, leaving 5. The second
        // tick sends the other 5, so the server holds 95 and the table is empty.
        tick()
        waitFor("first batch") { server.state.coordinates.size == 90 && locations.size == 5 }
        tick()
        waitFor("second batch") { server.state.coordinates.size == 95 && locations.isEmpty() }
        // The last fix, index 94, has latitude 35.70 + 94 × 0.002 = 35.888, so the order of the
        // fixes is kept across the two batches.
        assertEquals(35.70 + 94 * 0.002, server.state.coordinates[94].get("latitude").asDouble, 1e-4)
    }

    @Test
    fun deviceEventsAreStoredAndSent() {
        // Disabling GPS and then announcing the change makes one event. The battery and ringer
        // broadcasts add two more, for three rows.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        app.sendBroadcast(Intent("android.location.PROVIDERS_CHANGED"))
        // Level 10 of scale 100 puts the battery at 10 percent.
        app.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10).putExtra("scale", 100))
        app.sendBroadcast(Intent("android.media.RINGER_MODE_CHANGED"))
        waitFor("three events") { events.size == 3 }
        assertTrue(actions().contains(LocationService.GPS_DISABLED))
        tick()
        waitFor("events sent") { server.state.events.size == 3 && events.isEmpty() }
        // The server keeps the events in the order they were sent, which matches the order of the
        // broadcasts.
        assertEquals(listOf("GPS Disable", "Battery Low 15", "Sound Mode"), server.state.events.map { it.get("type").asString })
    }

    @Test
    fun aMinuteSpentInOnePlaceIsAStopAndThreeAreSent() {
        // Two identical fixes and then one 0.00005 degree (about 5 m) away, so the driver stays in
        // one place.
        feed(fix(35.7), fix(35.7), fix(35.70005))
        // Each advance moves the clock one minute so that the stop timer fires. The sleep gives
        // the service's threads time to write the stop before the next minute.
        repeat(3) { advance(60); Thread.sleep(300) }
        waitFor("three stops sent") { server.state.stops.size == 3 }
        waitFor("sent stops deleted") { DelayDbRepository.getInstance(app).allRecords.isEmpty() }
        // This test sets no serviceStatus, and every stop is expected to be typed off_service.
        assertTrue(server.state.stops.all { it.get("type").asString == "off_service" })
    }

    @Test
    fun nearingTheOriginRaisesOneAlertWhileTheAppIsClosed() {
        // A service whose origin is at 35.7, 51.4, with the driver heading to it.
        UserData.getInstance().serviceDetail = ServiceDetail(Gson().fromJson("{\"location\":[35.7,51.4]}", ApproveResult::class.java))
        UserData.getInstance().serviceStatus = AppState.HEAD_TO_ORIGIN
        // 35.703 is about 330 m from the origin. This first near fix is expected to send TURN_ON,
        // start AuthActivity and leave the base alert pending.
        feed(fix(35.703))
        assertTrue(actions().contains("TURN_ON"))
        assertEquals(".Activitys.AuthActivity", startedActivity())
        assertTrue(SharedPreference.getBaseAlertPending(app))
        // A closer fix, about 110 m from the origin, starts no second activity, so the alert is
        // raised only once.
        feed(fix(35.701))
        assertEquals(null, startedActivity())
    }

    @Test
    fun aDriverStillNearTheOriginFiveMinutesAfterAssignmentIsAlerted() {
        UserData.getInstance().serviceStatus = AppState.ASSIGNED
        // Each round re-arms the alarm, starts at 35.70, moves to lat, and then runs the clock 301
        // s, just past five minutes, so that the check fires.
        fun alarmAfterMovingTo(lat: Double) {
            UserData.getInstance().setupServiceAlarm = true
            app.sendBroadcast(Intent("START_SERVICE_ALARM"))
            feed(fix(35.70), fix(lat))
            advance(301)
        }
        // 0.005 degree is about 555 m from the start, which raises no alert. 0.002 degree, about
        // 220 m, does raise it.
        alarmAfterMovingTo(35.705)
        assertFalse(SharedPreference.getServiceAlertPending(app))
        alarmAfterMovingTo(35.702)
        assertTrue(SharedPreference.getServiceAlertPending(app))
        assertEquals(".Activitys.AuthActivity", startedActivity())
    }

    @Test
    fun aReserveAlarmOutlastsTheAppGoingAwayAndARepeatedStart() {
        // A reserve due 20 minutes from now, written in the date format that reserved_for uses.
        val at = LocalDateTime.now().plusMinutes(20).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
        UserData.getInstance().reservedServices.add(ReservedServiceDetail(
            Gson().fromJson("{\"id\":5,\"reserve_info\":{\"reserved_for\":\"$at\"}}", ReservedDataItem::class.java)))
        fun alarms() = actions().count { it == "ALARM_EVENT" }
        app.sendBroadcast(Intent("START_ALARM"))
        // BACKGROUND_ACTION right after START_ALARM makes the alarm have to survive the app going
        // to the background.
        app.sendBroadcast(Intent(LocationService.BACKGROUND_ACTION))
        // 21 minutes passes the reserve time, so exactly one ALARM_EVENT is expected.
        advance(21 * 60)
        assertEquals(1, alarms())
        advance(120) // the alarm stays active for two minutes
        // Two START_ALARM broadcasts in a row must still add only one more ALARM_EVENT, for a
        // total of 2.
        app.sendBroadcast(Intent("START_ALARM"))
        app.sendBroadcast(Intent("START_ALARM"))
        advance(21 * 60)
        assertEquals(2, alarms())
    }

    @Test
    fun aStoppedServiceNeitherLogsNorUploads() {
        feed(fix(35.70))
        waitFor("stored fix") { locations.size == 1 }
        // Called directly, without the controller. The battery broadcast and the tick after it
        // must leave no event and no upload, and the sleep gives any stray thread time to act.
        service.onDestroy()
        app.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10).putExtra("scale", 100))
        tick()
        Thread.sleep(500)
        assertTrue(events.isEmpty())
        assertTrue(server.state.coordinates.isEmpty())
    }

    @Test
    fun aNewServiceWhileTheAppIsClosedPlaysTheSoundAndLeavesItPending() {
        val players = ArrayList<MediaPlayer>()
        // Every player reports 1000 ms of media with no preparation delay. The listener collects
        // each player that the service creates.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        // With no screen in front, this is expected to play the sound, keep the offer pending and
        // start AuthActivity.
        app.sendBroadcast(Intent("NEW_SERVICE_EVENT"))
        waitFor("sound") { players.any { it.isPlaying } }
        assertTrue(SharedPreference.getNewServicePending(app))
        assertEquals(".Activitys.AuthActivity", startedActivity())
        app.sendBroadcast(Intent(LocationService.STOP_SOUND))
        waitFor("sound stopped") { players.none { it.isPlaying } }
    }

    @Test
    fun connectivityChangesReachTheServiceAndAFailingReachabilityCheckDisconnects() {
        // The first broadcast makes the service read Robolectric's default active network, which
        // is connected.
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitFor("network up") { service.networkEnable }
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitFor("network lost") { !service.networkEnable }
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitFor("network back") { service.networkEnable }
        // Each tick runs one reachability check. Waiting until netErrorCount exceeds n after tick
        // n + 1 confirms five failures in a row, after which DISCONNECT_EVENT, a stored network
        // state of false and a network_off event are expected.
        repeat(5) { n -> tick(); waitFor("check ${n + 1}") { service.netErrorCount > n } }
        waitFor("disconnected") { actions().contains(LocationService.DISCONNECT_EVENT) }
        assertFalse(SharedPreference.getLastNetworkState(app))
        waitFor("event stored") { events.any { it.eventType == LocationService.network_off } }
    }

    @Test
    fun aRefusedUploadKeepsTheRows() {
        // A token the server never issued, so the upload request is refused.
        SharedPreference.setToken("Bearer unknown", app)
        feed(fix(35.70), fix(35.71))
        waitFor("two stored fixes") { locations.size == 2 }
        tick()
        waitFor("upload tried") { server.state.requests.contains("POST /api/driver/coordinates") }
        Thread.sleep(500)
        // After the refused POST, both rows remain and nothing has reached the server.
        assertEquals(2, locations.size)
        assertTrue(server.state.coordinates.isEmpty())
    }

    @Test
    fun aFixLessAccurateThanAllowedIsDropped() {
        // At 41 m accuracy the fix is dropped entirely: it is neither kept as the last location
        // nor stored. The fix at 40 m is stored, so a fix right at 40 m is accepted.
        feed(fix(35.70, accuracy = 41f))
        Thread.sleep(300)
        assertEquals(null, UserData.getInstance().lastLocation)
        assertTrue(locations.isEmpty())
        feed(fix(35.70, accuracy = 40f))
        waitFor("accurate fix stored") { locations.size == 1 }
    }

    @Test
    fun aFixCloseToTheLastIsNotStoredUntilFifteenSecondsPass() {
        SharedPreference.setToken(null, app) // no upload empties the table meanwhile
        // 0.0002 degree is about 22 m, close enough to the first fix that the second fix is not
        // stored.
        feed(fix(35.7000), fix(35.7002))
        waitFor("first fix stored") { locations.size == 1 }
        Thread.sleep(300)
        assertEquals(1, locations.size)
        // After the main clock moves 15 s, a fix another 22 m on is stored, which makes two rows.
        advance(15)
        feed(fix(35.7004))
        waitFor("fix after 15 s stored") { locations.size == 2 }
    }
}
