package com.ixnevio.barsun_driver

import android.app.Application
import android.content.Intent
import android.os.Looper
import com.ixnevio.barsun_driver.DB.BarsunDB
import com.ixnevio.barsun_driver.DB.DelayDbRepository
import com.ixnevio.barsun_driver.DB.EventDbRepository
import com.ixnevio.barsun_driver.DB.LocationDbRepository
import com.ixnevio.barsun_driver.server.ApiService
import com.ixnevio.barsun_driver.user_data.UserData
import okhttp3.OkHttpClient
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import java.time.Duration

/** Shared steps of the background tests: a fresh process state, waiting on real threads, sent broadcasts. */
object BgTestSupport {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** The app's singletons outlive a test in Robolectric's class loader: drop them as a new process would. */
    fun freshProcess() {
        // Each pair is a class and the name of its static field; EventDbRepository's is lowercase,
        // and a misspelt name throws NoSuchFieldException.
        listOf(
            BarsunDB::class.java to "Instance", LocationDbRepository::class.java to "Instance",
            DelayDbRepository::class.java to "Instance", EventDbRepository::class.java to "instance",
            UserData::class.java to "instanceClass"
        ).forEach { (c, f) -> c.getDeclaredField(f).apply { isAccessible = true }.set(null, null) }
    }

    /** Runs due main-looper work until the condition holds (writes and uploads run on real threads). */
    fun waitFor(what: String, cond: () -> Boolean) {
        // Ten seconds at most; each pass runs due main-looper work, then sleeps 20 ms so the real
        // threads can move on.
        val end = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            if (System.currentTimeMillis() >= end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /**
     * Lets the requests still in flight reply and runs their callbacks, and lets the service's
     * reachability checks end, so that none reaches the next test while Robolectric sets it up.
     */
    fun settle() {
        // Kotlin keeps a lazy val in a field named retrofit$delegate; reading value builds the
        // client if no request has made it yet.
        val retrofit = ApiService::class.java.getDeclaredField("retrofit\$delegate")
            .apply { isAccessible = true }.get(ApiService) as Lazy<*>
        val client = (retrofit.value as Retrofit).callFactory() as OkHttpClient
        waitFor("the requests in flight") {
            // Settled means no OkHttp call running, nothing left on the main looper and no thread
            // inside a checkNetwork method.
            client.dispatcher().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle &&
                Thread.getAllStackTraces().keys.none { t -> t.stackTrace.any { it.methodName.startsWith("checkNetwork") } }
        }
    }

    /**
     * Moves the main looper's clock forward and runs every task that falls due.
     */
    fun advance(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    fun broadcasts(): List<Intent> = shadowOf(app).broadcastIntents

    fun actions(): List<String?> = broadcasts().map { it.action }

    fun startedActivity(): String? = shadowOf(app).nextStartedActivity?.component?.shortClassName
}
