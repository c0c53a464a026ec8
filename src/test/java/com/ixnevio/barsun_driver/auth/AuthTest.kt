/*
 * Launches AuthActivity against a reset StubServer on a device prepared by AuthRun, and follows
 * the sign-in, permission and update paths to the screen or dialog they end on. Each test either
 * stores a token before launch (one the server issued through signedIn, or one it never issued) or
 * signs in through the login page's fields. Server replies and downloads arrive on other threads,
 * so waitUntil and waitForStart poll the main looper. started skips the permission-request intents
 * that Robolectric records as started activities. After each test, settle waits for the requests
 * still running.
 */
package com.ixnevio.barsun_driver.auth

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.ixnevio.barsun_driver.Activitys.AuthActivity
import com.ixnevio.barsun_driver.BgTestSupport
import com.ixnevio.barsun_driver.DB.EventDbRepository
import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.Utils.SharedPreference
import com.ixnevio.barsun_driver.auth.AuthRun.app
import com.ixnevio.barsun_driver.auth.AuthRun.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    private lateinit var server: StubServer
    private lateinit var activity: AuthActivity
    /**
     * Where the update is expected to be saved; the tests check its contents and whether it
     * exists.
     */
    private val apk get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "barsan.apk")

    @Before
    fun setUp() {
        // The process reset comes before the device settings are written, and both come before any
        // launch.
        server = AuthRun.fresh()
        AuthRun.device()
    }

    @After
    fun settle() = BgTestSupport.settle()

    private fun start(token: String? = null) {
        // A null token leaves the preferences as freshProcess left them.
        token?.let { SharedPreference.setToken(it, app) }
        activity = AuthRun.launch().get()
    }

    private fun signedIn() = "Bearer " + server.state.issueToken()

    /**
     * Each call removes intents from the started-activity queue, so after a hit the next call
     * returns a later start or null.
     */
    private fun started(): Intent? = generateSequence { shadowOf(activity).nextStartedActivity }
        .firstOrNull { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS }

    private fun waitForStart(): Intent {
        var intent: Intent? = null
        // The intent is captured inside the condition because started() consumes it.
        waitUntil("an activity") { started()?.also { intent = it } != null }
        return intent!!
    }

    /**
     * Page 1 of authPager is the login page.
     */
    private fun loginPage(): Boolean = activity.findViewById<ViewPager>(R.id.authPager).currentItem == 1

    private fun dialogText(): String = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.subTitle).text.toString()

    private fun signIn(mobile: String, password: String) {
        // Waits for the login page, fills both fields and presses send. It can be called again on
        // the same page, as badInputIsReportedWithoutAsking does.
        waitUntil("the login page") { loginPage() }
        activity.findViewById<TextView>(R.id.mobile).text = mobile
        activity.findViewById<TextView>(R.id.passWord).text = password
        activity.findViewById<TextView>(R.id.sendNumberBtn).performClick()
    }

    @Test
    fun storedTokenReadsTheDriverAndOpensTheMainScreen() {
        start(signedIn())
        assertEquals("com.ixnevio.barsun_driver.Activitys.MainMapActivity", waitForStart().component!!.className)
        // The driver id read from the server has been stored.
        assertEquals(17, SharedPreference.getDriverID(app))
        assertTrue(activity.isFinishing)
        val events = EventDbRepository.getInstance(app).getAllRecords()!!
        // single() requires exactly one stored event.
        assertEquals("Power Saving Disabled", events.single().eventType)
    }

    @Test
    fun permissionsDeniedForGoodAreNotAskedAgain() {
        // Launched by hand instead of through AuthRun.launch, so that the permission request can
        // be answered with denials.
        activity = Robolectric.buildActivity(AuthActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        AuthRun.idle()
        val request = shadowOf(activity).lastRequestedPermission!!
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        waitUntil("the login page") { loginPage() }
        // The same request object means no new request was made after the denial.
        assertTrue(shadowOf(activity).lastRequestedPermission === request)
    }

    @Test
    fun noTokenShowsTheLoginPage() {
        start()
        waitUntil("the login page") { loginPage() }
        // Without a token, no driver lookup is made.
        assertTrue(synchronized(server) { server.state.requests.none { it.startsWith("GET /api/driver/user") } })
    }

    @Test
    fun rejectedTokenIsClearedAndTheLoginPageShown() {
        start("Bearer expired")
        waitUntil("the login page") { loginPage() }
        // The refused token is removed from the preferences.
        assertNull(SharedPreference.getToken(app))
    }

    @Test
    fun signInStoresTheTokenAndOpensTheMainScreen() {
        start()
        signIn("09121234567", "secret123")
        assertTrue(waitForStart().component!!.className.endsWith("MainMapActivity"))
        val token = SharedPreference.getToken(app)!!
        // The stored token is one the server issued, with the Bearer prefix added.
        assertTrue(server.state.tokens.contains(token.removePrefix("Bearer ")))
    }

    @Test
    fun badInputIsReportedWithoutAsking() {
        start()
        // Trace: a 10-digit number and an 11-digit number that does not start with 0 both fail the
        // phone check, and a 5-character password fails the password check. None of them reaches
        // the server.
        signIn("0912123456", "secret123")
        assertEquals(app.getString(R.string.phone_number_error), dialogText())
        signIn("19121234567", "secret123")
        assertEquals(app.getString(R.string.phone_number_error), dialogText())
        signIn("09121234567", "12345")
        assertEquals(app.getString(R.string.password_error), dialogText())
        assertTrue(server.state.requests.none { it.contains("login") })
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        start()
        // Differs by one character from the password accepted elsewhere, so the server refuses it
        // and its message is shown.
        signIn("09121234567", "secret124")
        waitUntil("the error") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.subTitle) != null }
        assertEquals("The mobile or password is wrong.", dialogText())
        assertNull(SharedPreference.getToken(app))
    }

    @Test
    fun forgottenPasswordIsAskedForTheFieldsNumber() {
        start()
        waitUntil("the login page") { loginPage() }
        activity.findViewById<TextView>(R.id.mobile).text = "09121234567"
        activity.findViewById<TextView>(R.id.forget).performClick()
        waitUntil("the toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("A new password was sent by SMS to 09121234567.", ShadowToast.getTextOfLatestToast())
        // The server is expected to change the stored password, so it no longer equals the one
        // used to sign in.
        assertFalse(server.state.driver.get("password").asString == "secret123")
    }

    @Test
    fun newVersionIsDownloadedCheckedAndInstalled() {
        // With a newer version on the server, the app is expected to download and save the file
        // and then open it with ACTION_VIEW through the app's provider authority, with the saved
        // bytes matching the server's file.
        server.state.update.addProperty("version", "1.7.2")
        start(signedIn())
        val install = waitForStart()
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("com.ixnevio.barsun_driver.provider", install.data!!.authority)
        assertEquals(String(server.state.files["/files/barsan-1.7.1.apk"]!!), apk.readText())
    }

    @Test
    fun downloadWithAWrongHashIsDeleted() {
        server.state.update.addProperty("version", "1.7.2")
        // Moving baseUrl makes the download come from the mirror path, which serves different
        // bytes.
        server.state.baseUrl += "mirror/"
        server.state.files["/mirror/files/barsan-1.7.1.apk"] = "tampered".toByteArray()
        start(signedIn())
        waitUntil("the download") { server.state.requests.any { it.startsWith("GET /mirror/") } }
        // About a second of looper runs lets the check and the delete finish.
        repeat(10) { Thread.sleep(100); AuthRun.idle() }
        assertFalse(apk.exists())
        assertNull(started())
        // A retry is offered with the connection error text.
        waitForRetry(app.getString(R.string.error_connection))
    }

    /**
     * Matches only a dialog that is showing and whose subtitle starts with text.
     */
    private fun waitForRetry(text: String) = waitUntil("the retry") {
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.subTitle)?.text?.startsWith(text) == true
    }

    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.confirmButton).performClick()

    @Test
    fun aFailedVersionCheckOrDownloadIsRetried() {
        val update = server.state.update
        // With the update set to null, the version check fails and its retry dialog shows Server
        // error.
        server.state.update = null
        start(signedIn())
        waitForRetry("Server error")
        server.state.update = update.apply { addProperty("version", "1.7.2") }
        server.state.baseUrl += "mirror/"
        // The retry now reaches the mirror, which has no file yet, so the download fails again.
        confirm()
        waitForRetry(app.getString(R.string.error_connection))
        // The mirror now serves the real file, so the second retry ends in an install intent.
        server.state.files["/mirror/files/barsan-1.7.1.apk"] = server.state.files["/files/barsan-1.7.1.apk"]!!
        confirm()
        assertEquals(Intent.ACTION_VIEW, waitForStart().action)
    }
}
