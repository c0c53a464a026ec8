package com.ixnevio.barsun_driver

import android.app.Application
import android.content.Intent
import android.os.Looper
import com.ixnevio.barsun_driver.DB.BarsunDB
import com.ixnevio.barsun_driver.DB.DelayDbRepository
import com.ixnevio.barsun_driver.DB.EventDbRepository
import com.ixnevio.barsun_driver.DB.LocationDbRepository
import com.ixnevio.barsun_driver.user_data.UserData
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Shared steps of the background tests: a fresh process state, waiting on real threads, sent broadcasts. */
object BgTestSupport {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** The app's singletons outlive a test in Robolectric's class loader: drop them as a new process would. */
    fun freshProcess() {
        listOf(
            BarsunDB::class.java to "Instance", LocationDbRepository::class.java to "Instance",
            DelayDbRepository::class.java to "Instance", EventDbRepository::class.java to "instance",
            UserData::class.java to "instanceClass"
        ).forEach { (c, f) -> c.getDeclaredField(f).apply { isAccessible = true }.set(null, null) }
    }

    /** Runs due main-looper work until the condition holds (writes and uploads run on real threads). */
    fun waitFor(what: String, cond: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(100)
        }
        fail("timed out waiting for $what")
    }

    fun advance(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    fun broadcasts(): List<Intent> = shadowOf(app).broadcastIntents

    fun actions(): List<String?> = broadcasts().map { it.action }

    fun startedActivity(): String? = shadowOf(app).nextStartedActivity?.component?.shortClassName
}
