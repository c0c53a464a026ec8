/*
 * Prepares every main-screen test. It resets the StubServer state and the process, grants fine
 * location, stores a bearer token and reads the driver through HttpRequest, and only after that
 * read ends does it open MainMapActivity the way sign-in does. Subclasses share the server, the
 * application, the activity and the looked-up map page and WebView through its properties. Its
 * helpers idle the main looper or poll through BgTestSupport, so replies from other threads land
 * before any check.
 */
package com.ixnevio.barsun_driver.main

import android.app.Application
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.ixnevio.barsun_driver.Activitys.MainMapActivity
import com.ixnevio.barsun_driver.Fragment.NewMapFragment
import com.ixnevio.barsun_driver.Map.NewMapView
import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.Utils.SharedPreference
import com.ixnevio.barsun_driver.server.HttpRequest
import com.ixnevio.barsun_driver.server.IHttpCallBack
import com.ixnevio.barsun_driver.BgTestSupport
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import stubserver.StubServer

/** Signs the seeded driver in against the stand-in server and opens the main screen as sign-in does. */
@RunWith(RobolectricTestRunner::class)
abstract class MainScreenTestBase {
    /**
     * Each test instance starts its own StubServer; the reset in signIn clears the requests and
     * state that earlier tests left.
     */
    val server: StubServer = StubServer.start()
    val app: Application get() = RuntimeEnvironment.getApplication()
    lateinit var activity: MainMapActivity
    /**
     * map and web are looked up again on every read, so they follow a fragment or view that has
     * been recreated; map throws if no NewMapFragment is attached.
     */
    val map: NewMapFragment get() = activity.supportFragmentManager.fragments.filterIsInstance<NewMapFragment>().first()
    val web: WebView get() = map.rootView.findViewById(R.id.web)

    @Before
    fun signIn() {
        server.reset()
        BgTestSupport.freshProcess()
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        // Every media source reports a duration of 1000 and no preparation delay, so the app's
        // sounds can prepare under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        SharedPreference.setToken("Bearer " + server.state.issueToken(), app)
        // done is set only in end(), so setup waits until the driver read has finished, whatever
        // its result; the activity then opens with the user data already loaded.
        var done = false
        HttpRequest.getInstance(app).auth.getData(object : IHttpCallBack<Any> {
            override fun start() {}
            override fun end() { done = true }
            override fun success(body: Any?) {}
            override fun error(errorMessage: String?) {}
            override fun failed(failedMessage: String?) {}
        })
        waitUntil { done }
        activity = Robolectric.buildActivity(MainMapActivity::class.java).setup().get()
        // The map page's load is reported by hand before any test runs, because Robolectric loads
        // no page.
        pageLoaded(web)
    }

    @After
    fun settle() = BgTestSupport.settle()

    /** Robolectric loads no page: the map's client is told the page finished, as the WebView would. */
    fun pageLoaded(view: WebView) {
        view.webViewClient.onPageFinished(view, NewMapView.MAP_URL)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper until [cond] holds; server replies arrive on other threads. */
    fun waitUntil(cond: () -> Boolean) = BgTestSupport.waitFor("the condition", cond)

    /**
     * Reads under the server's lock because the server records requests from its own threads.
     * Entries are matched by prefix, so "GET /a" also counts "GET /a/b".
     */
    fun requests(prefix: String) = synchronized(server) { server.state.requests.filter { it.startsWith(prefix) } }

    fun body(request: String) = synchronized(server) { server.state.lastBodies[request] }

    /**
     * Throws if no dialog has been shown yet.
     */
    fun dialogView(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)

    fun click(id: Int) {
        // Finds the id only in the map page, then idles the main looper so the click's posted work
        // has run.
        map.rootView.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
