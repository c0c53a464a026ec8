package com.ixnevio.barsun_driver.auth

import android.app.Application
import android.location.LocationManager
import android.media.AudioManager
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import androidx.core.content.FileProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import com.ixnevio.barsun_driver.Activitys.AuthActivity
import com.ixnevio.barsun_driver.BgTestSupport
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import stubserver.StubServer
import java.time.Duration

/** Starts the app as a phone would: the stand-in server up, a fresh process, a launcher tap, the driver's answers. */
object AuthRun {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** The server from its seed and the app's singletons dropped, as in a new process. */
    fun fresh(): StubServer {
        val server = StubServer.start()
        // Resetting after start makes each test begin from the seed data, whatever earlier tests
        // changed.
        server.reset()
        BgTestSupport.freshProcess()
        // Android creates the manifest's FirebaseInitProvider as the process starts; Robolectric doesn't.
        FirebaseApp.clearInstancesForTest()
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
        // FileProvider keeps the first test's storage root in a static cache; a new process starts without it.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        return server
    }

    /** A device id, one external storage (Download under its root), GPS on in high-accuracy mode, the ringer on. */
    fun device() {
        ShadowEnvironment.setExternalStorageDirectory(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f1c2d3e4a5b6c7d")
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
        app.getSystemService(AudioManager::class.java).ringerMode = AudioManager.RINGER_MODE_NORMAL
    }

    /** Taps the launcher icon, then allows every permission the app asks for. */
    fun launch(): ActivityController<AuthActivity> {
        // The manifest must declare a launcher activity; otherwise the null fails here.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val controller = Robolectric.buildActivity(AuthActivity::class.java, intent).setup()
        val activity = controller.get()
        idle()
        // Only the last request is answered. IntArray(n) is all zeros, and zero is
        // PERMISSION_GRANTED, so every permission is reported as allowed.
        shadowOf(activity).lastRequestedPermission?.let { request ->
            shadowOf(app).grantPermissions(*request.requestedPermissions)
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size))
        }
        idle()
        return controller
    }

    /**
     * Moves the main looper's clock on by 100 ms and runs whatever falls due in that time.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** Runs the main looper until [cond] holds: server replies and downloads arrive from other threads. */
    fun waitUntil(what: String, cond: () -> Boolean) {
        // The 15 s limit is wall-clock time, not looper time, because the work comes from real
        // threads.
        val end = System.currentTimeMillis() + 15000
        while (true) {
            idle()
            if (cond()) return
            // The condition is checked before the deadline, so a condition met on the last round
            // still passes.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }
}
