package com.ixnevio.barsun_driver.Map

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface

import com.ixnevio.barsun_driver.Interfaces.ChangeDestListener

/**
 * The page's way back into the app, added to the WebView as "JSInterface". The page calls
 * onCenterLocation after center_map_data(); JS calls arrive on the WebView's bridge thread, so the
 * listener is run on the main thread.
 */
class InterJs(context: Context, private val changeDestListener: ChangeDestListener?) {

    @JavascriptInterface
    fun onCenterLocation(lat: Double, lng: Double) {
        Log.i("mapCenter", "onCenterLocation lat=$lat lng=$lng")
        Handler(Looper.getMainLooper()).post {
            // With a null listener the call only logs.
            changeDestListener?.onCenterLocation(lat, lng)
        }
    }
}
