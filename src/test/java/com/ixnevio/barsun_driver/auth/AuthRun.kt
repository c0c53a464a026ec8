package com.ixnevio.barsun_driver.auth

import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.location.LocationManager
import android.media.AudioManager
import android.os.Looper
import android.provider.Settings
import com.google.firebase.FirebaseApp
import com.ixnevio.barsun_driver.Activitys.AuthActivity
import com.ixnevio.barsun_driver.DB.BarsunDB
import com.ixnevio.barsun_driver.DB.EventDbRepository
import com.ixnevio.barsun_driver.user_data.UserData
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.StubServer
import java.time.Duration

/** Starts the app as a phone would: the stand-in server up, a fresh process, a launcher tap, the driver's answers. */
object AuthRun {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** The server from its seed and the app's singletons dropped, as in a new process. */
    fun fresh(): StubServer {
        val server = StubServer.start()
        server.reset()
        listOf(BarsunDB::class.java to "Instance", EventDbRepository::class.java to "instance", UserData::class.java to "instanceClass")
            .forEach { (c, f) -> c.getDeclaredField(f).apply { isAccessible = true }.set(null, null) }
        // Android creates the manifest's providers (FirebaseInitProvider among them) as the process starts; Robolectric doesn't.
        FirebaseApp.clearInstancesForTest()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA)
            .providers?.forEach { Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it) }
        return server
    }

    /** GPS on in high-accuracy mode, the ringer on. */
    fun device() {
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
        app.getSystemService(AudioManager::class.java).ringerMode = AudioManager.RINGER_MODE_NORMAL
    }

    /** Taps the launcher icon, then allows every permission the app asks for. */
    fun launch(): ActivityController<AuthActivity> {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val controller = Robolectric.buildActivity(AuthActivity::class.java, intent).setup()
        val activity = controller.get()
        idle()
        shadowOf(activity).lastRequestedPermission?.let { request ->
            shadowOf(app).grantPermissions(*request.requestedPermissions)
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size))
        }
        idle()
        return controller
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** Runs the main looper until [cond] holds: server replies and downloads arrive from other threads. */
    fun waitUntil(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (true) {
            idle()
            if (cond()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }
}
