/*
 * Robolectric tests that build GooyaMap on a WebView shown in a set-up Activity and check the
 * JavaScript it hands to that WebView. Each test writes the API key, or none, into the
 * application's meta-data before building the map, because the constructor reads the key and
 * throws without it. lastScript lets the posted scripts run and returns the last one, so each
 * assertion sees the script of the call just made.
 */
package com.ixnevio.barsun_driver.mapSdk

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.webkit.WebView
import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.mapSdk.Enums.Label
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GooyaMapTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    // GooyaMap posts its scripts to the WebView, which runs them once it is on screen.
    private val webView = WebView(activity).also { activity.setContentView(it) }

    // The app ships no key: put one (or none) in the application's meta-data, as a host manifest would.
    private fun metaData(key: String?) {
        // The whole Bundle is replaced, so metaData(null) leaves no API_KEY entry at all.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { if (key != null) putString(GooyaMap.API_KEY, key) }
    }

    private fun lastScript(): String {
        // Without this idle the shadow would still report the previous script, or null.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(webView).lastEvaluatedJavascript
    }

    @Test
    fun drivesThePageMap() {
        metaData("test-key")
        val map = GooyaMap(webView, app)
        assertTrue(lastScript().startsWith("const map = new gooyamap.Map('map', {center: [51.4044, 35.7141],apiKey: 'test-key',"))

        map.setCenter(LatLng(35.70, 51.40))
        // LatLng takes latitude then longitude, but the script lists longitude first:
        // LatLng(35.70, 51.40) becomes [51.4,35.7].
        assertEquals("map.setCenter([51.4,35.7]);", lastScript())
        map.setLabel(Label.fa)
        assertEquals("map.setLabel('fa');", lastScript())

        val marker = map.addMarker(MarkerOptions().setCoordinate(LatLng(35.70, 51.40))
            .setIcon(IconOptions().setHttpSrc("http://icons.example/pin.png").setSize(Size(40.0, 30.0)))
            .setTitle(TitleOptions().setText("Origin").setFillColor(R.color.PColor)))
        var js = lastScript()
        assertTrue(js, js.matches(Regex("var (marker\\d+) = map\\.addMarker\\(\\{coordinate: \\[51\\.4,35\\.7],icon: \\{.*},label: \\{.*},}\\);")))
        // Size(40.0, 30.0) is written as size: [30.0,40.0], so its two values come out in the
        // other order.
        assertTrue(js, js.contains("icon: {src: 'http://icons.example/pin.png',opacity: 1.0,scale: 1.0,anchor: [0.5,0.5],size: [30.0,40.0],"))
        assertTrue(js, js.contains("label: {fillColor: '#1e88e5ff',"))
        assertTrue(js, js.contains("text: 'Origin',offsetX: -10.0,offsetY: 10.0,},"))
        // This is the marker's script variable, taken from index 4 (just past "var ") up to the
        // next space, for example marker3.
        val name = js.substring(4, js.indexOf(' ', 4))

        marker.title.setText("Ali's")
        js = lastScript()
        // Changing the returned marker's title re-sends its whole label through that variable,
        // with the apostrophe escaped by a backslash.
        assertTrue(js, js.startsWith("$name.setLabel({") && js.contains("text: 'Ali\\'s',"))

        map.addPolyline(PolylineOptions().setCoordinate(CoordinateLine(LatLng(35.70, 51.40), LatLng(35.80, 51.50))))
        js = lastScript()
        assertTrue(js, js.matches(Regex("var polyline\\d+ = map\\.addPolyline\\(\\{coordinate: \\[\\[51\\.4,35\\.7],\\[51\\.5,35\\.8]],style: \\{strokeColor: '#000000',strokeOpacity: 0\\.7,strokeWeight: 2,},.*visible: true,}\\);")))
    }

    @Test
    fun refusesWithoutApiKey() {
        metaData(null)
        val e = assertThrows(Exception::class.java) { GooyaMap(webView, app) }
        assertEquals("ApiKey Not Found", e.message)
        shadowOf(Looper.getMainLooper()).idle()
        // The constructor throws before posting anything, so even after idling no script has run.
        assertEquals(null, shadowOf(webView).lastEvaluatedJavascript)
    }

    @Test
    fun refusesMarkerWithoutPosition() {
        metaData("test-key")
        val map = GooyaMap(webView, app)
        val created = lastScript()
        assertThrows(IllegalArgumentException::class.java) { map.addMarker(MarkerOptions().setTitle(TitleOptions())) }
        // The marker without a coordinate is rejected before any script is posted, so the last
        // script is still the map's creation script.
        assertEquals(created, lastScript())
    }
}
