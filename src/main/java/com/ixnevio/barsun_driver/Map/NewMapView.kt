/*
 * Drives a map page running inside an Android WebView. mapInit configures the view and loads a
 * bundled HTML page, and every other method sends commands by calling named JavaScript functions
 * on that page, mostly through loadUrl with a javascript: URL. isLoaded gates the calls: requests
 * that arrive before the page loads are either parked in flags for setupMap to replay or retried
 * on a timer. Marker and bounds methods read the current service and last location from the
 * UserData singleton and use 0.0 for missing values. While following is on, a self-reposting
 * handler keeps the map centred on the last location, and unFollow stops it.
 */
package com.ixnevio.barsun_driver.Map

import android.content.Context
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.ixnevio.barsun_driver.Interfaces.ChangeDestListener
import com.ixnevio.barsun_driver.Utils.Const
import com.ixnevio.barsun_driver.mapSdk.LatLng
import com.ixnevio.barsun_driver.user_data.UserData

/**
 * mapView must be the WebView that mapInit is called on. mContext is used only to read the auth
 * token in setupMap, and changeDestListener is handed to the JavaScript bridge object.
 */
class NewMapView(var mContext: Context, var mapView: WebView, var changeDestListener: ChangeDestListener? = null) {


    /**
     * Set true only in onPageFinished; drawRoot, updateDestMarker and setBaseAndDestMarkers check
     * it before touching the page.
     */
    var isLoaded = false
    /**
     * Route data held while a draw request waits for the page; drawRoot empties it after drawing,
     * and setupMap replays only when it is non-empty.
     */
    var rootData = ""
    /**
     * Only logged by drawRoot and never used to draw; drawRoot clears it but does not store its
     * argument here.
     */
    var bbBox = ""
    /**
     * Set when setBaseAndDestMarkers is called before load; setupMap's delayed block replays the
     * markers if it is still true, and setMarkersAndBounds clears it.
     */
    var catchRequestShowMarkers = false
    /**
     * Set when drawRoot is called before load, and cleared once drawRoot actually draws.
     */
    var catchRequestShowRoot = false
    /**
     * Checked by runFollowHandler on each tick, so when it is false the next pending tick does
     * nothing and schedules no further tick.
     */
    var isFollowing = false
    var initHandler = Handler()
    /**
     * The no-argument Handler binds to the Looper of the thread that creates this object, so
     * follow ticks run on that thread.
     */
    val followHandler = Handler()


    /**
     * Must run before any other command, since it installs the client whose onPageFinished sets
     * isLoaded and calls setupMap; moveToCurrentLocation and location are passed to that setupMap
     * call unchanged.
     */
    fun mapInit(moveToCurrentLocation: Boolean = true, location: LatLng? = null) {
        val webSettings = mapView.settings
        // Exposes an InterJs object to page scripts under the global name JSInterface, so the page
        // can call into app code.
        mapView.addJavascriptInterface(
            InterJs(
                mapView.context,
                changeDestListener
            ), "JSInterface"
        )
        webSettings.builtInZoomControls = true
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        // Uses cached resources when available, even if stale, and goes to the network only on a
        // cache miss.
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webSettings.setAppCacheEnabled(true)
        webSettings.domStorageEnabled = true
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.allowFileAccessFromFileURLs = false
        webSettings.setAllowUniversalAccessFromFileURLs(false)
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // Required, since every map command is either a javascript: URL or an evaluateJavascript
        // call.
        webSettings.javaScriptEnabled = true
        mapView.loadUrl(MAP_URL)

        mapView.webChromeClient = object : WebChromeClient() {
            // Returning true marks the message as handled, so page console output appears under
            // the mapError log tag.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                Log.i("mapError", consoleMessage.message().toString())
                return true
            }
        }

        mapView.setWebViewClient(object : WebViewClient() {
            // Returning true cancels every navigation the page itself starts, keeping the WebView
            // on the bundled map page.
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                return true
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                Log.i("setupMap", "onPageFinished")
                // The flag is raised before setupMap runs, so later calls go straight to the page
                // instead of being parked.
                isLoaded = true
                setupMap(moveToCurrentLocation, location)
            }
        })

    }

    private fun initFirstMoves() {}

    /**
     * Removing all pending callbacks, not just clearing the flag, discards the tick that is
     * already queued.
     */
    fun unFollow() {
        this.isFollowing = false
        followHandler.removeCallbacksAndMessages(null)
    }

    /**
     * loadUrl gives no result back, so any value from center_map_data does not reach this method;
     * executeJavascript with a callback is the way to get a value.
     */
    fun getMapCenterLocation() {
        Log.i("mapCenter", "getMapCenterLocation CALLED ")
        mapView.loadUrl("javascript:center_map_data()")
    }

    fun test() {
        // Sends a literal array of coordinate pairs to the page's draw_tracker function; nothing
        // in this class calls it.
        mapView.loadUrl("javascript:draw_tracker([[51.364915,35.781519],[51.365387,35.781593],[51.367346,35.781909],[51.367747,35.780351],[51.367777,35.78023],[51.367946,35.780269],[51.368734,35.780449],[51.371544,35.781073],[51.374155,35.781677],[51.374408,35.7817],[51.37466,35.781671],[51.37476,35.781584],[51.37488,35.781538],[51.37502,35.781355],[51.375118,35.781122],[51.375254,35.780724],[51.375555,35.77985],[51.375867,35.778949],[51.375967,35.778664],[51.376253,35.777844],[51.376288,35.777741],[51.37708,35.77537],[51.377339,35.774584],[51.377502,35.7741],[51.377651,35.773662],[51.377765,35.773327],[51.377937,35.77282],[51.378029,35.77255],[51.378056,35.77247],[51.378142,35.772224],[51.378264,35.771873],[51.37846,35.771311],[51.378642,35.770918],[51.378689,35.770812],[51.37882,35.770815],[51.379364,35.770816],[51.37968,35.770815],[51.38155,35.770812],[51.384458,35.770841],[51.38511,35.770818],[51.385588,35.770794],[51.386592,35.770785],[51.386779,35.770784],[51.386939,35.77074],[51.387035,35.770686],[51.387115,35.770616],[51.387176,35.770532],[51.387216,35.770438],[51.387235,35.770336],[51.387197,35.770002],[51.387164,35.769426],[51.387252,35.76888],[51.387317,35.768147],[51.387465,35.767083],[51.387869,35.764679],[51.38848,35.761237],[51.388507,35.7609],[51.388508,35.76056],[51.38846,35.760054],[51.388387,35.759685],[51.388261,35.759255],[51.38815,35.758978],[51.387494,35.757643],[51.386777,35.756213],[51.38664,35.755939],[51.386432,35.755429],[51.386323,35.755078],[51.386208,35.754539],[51.386164,35.754175],[51.386119,35.753363],[51.385945,35.749581],[51.385796,35.747826],[51.385625,35.746999],[51.385501,35.746595],[51.385222,35.745903],[51.384479,35.74436],[51.383919,35.743104],[51.383845,35.742888],[51.383664,35.742253],[51.383561,35.741781],[51.383461,35.741104],[51.383436,35.740751],[51.383405,35.740046],[51.383202,35.730757],[51.383139,35.729248],[51.383098,35.728861],[51.383032,35.728478],[51.382887,35.727913],[51.38276,35.727546],[51.382526,35.727012],[51.382063,35.726178],[51.381672,35.725548],[51.380894,35.724399],[51.380709,35.724133],[51.379858,35.72287],[51.379256,35.721882],[51.378871,35.721026],[51.378539,35.720148],[51.378395,35.719704],[51.378281,35.71932],[51.378107,35.718265],[51.377982,35.717958],[51.377925,35.717744],[51.377852,35.717233],[51.377824,35.716827],[51.377776,35.714869],[51.377736,35.714222],[51.37766,35.71295],[51.377617,35.711126],[51.377756,35.710193],[51.377764,35.70989],[51.377724,35.709096],[51.377683,35.708729],[51.377646,35.708465],[51.377603,35.707628],[51.3776,35.707112],[51.377589,35.706009],[51.377576,35.705879],[51.377534,35.705473],[51.377522,35.705095],[51.377542,35.704893],[51.377598,35.704321],[51.377774,35.702528],[51.377797,35.702321],[51.37782,35.7021],[51.37787,35.701643],[51.377968,35.700721],[51.377981,35.700593],[51.378003,35.700384],[51.378041,35.700015],[51.378073,35.699703],[51.378113,35.699322],[51.378164,35.698849],[51.378198,35.698544],[51.378242,35.698148],[51.378276,35.697839],[51.378362,35.697064],[51.378273,35.69697],[51.378239,35.69689],[51.37823,35.696803],[51.378264,35.696678],[51.378285,35.696645],[51.378404,35.696546],[51.378454,35.696196],[51.378472,35.696031],[51.378509,35.695702],[51.37859,35.694972],[51.378677,35.693989],[51.378705,35.693186],[51.378831,35.691972],[51.378996,35.69065],[51.379053,35.690193],[51.379099,35.68999],[51.37926,35.689605],[51.37928,35.689405],[51.379298,35.689227],[51.379659,35.685695],[51.380005,35.681499],[51.380118,35.680717],[51.380351,35.679641],[51.380504,35.678764],[51.380573,35.678174],[51.380777,35.675764],[51.380865,35.675197],[51.381135,35.673577],[51.381379,35.671466],[51.381474,35.670518],[51.381569,35.668723],[51.381623,35.667784],[51.381529,35.666481],[51.381581,35.665884],[51.38162,35.665186],[51.381597,35.665061],[51.381553,35.664941],[51.381471,35.664807],[51.381311,35.664667],[51.381209,35.664506],[51.381178,35.664306],[51.381238,35.664111],[51.381357,35.663973],[51.381506,35.663872],[51.381575,35.66384],[51.381796,35.663784],[51.381948,35.663782],[51.382024,35.663791],[51.38224,35.663862],[51.382307,35.663898],[51.382428,35.664],[51.382514,35.664133],[51.382738,35.664269],[51.38293,35.664311],[51.383056,35.664308],[51.383179,35.66428],[51.383335,35.664206],[51.384146,35.663532],[51.384659,35.663161],[51.385069,35.662957],[51.38519,35.66291],[51.385427,35.662833],[51.387346,35.662258],[51.387739,35.66212],[51.388031,35.661957],[51.388946,35.661178],[51.390004,35.660321],[51.390961,35.659628],[51.391298,35.659382],[51.391494,35.659204],[51.391757,35.658907],[51.393242,35.65668],[51.393804,35.655844],[51.392773,35.655403],[51.39196,35.655044],[51.391777,35.655296],[51.391609,35.655525],[51.390838,35.655178],[51.390583,35.655071],[51.390362,35.655361],[51.390331,35.655403],[51.390072,35.655746],[51.389801,35.656112],[51.389591,35.656402],[51.389549,35.656464],[51.389332,35.65677],[51.389131,35.657038],[51.38903,35.657177],[51.388969,35.657257],[51.388768,35.65756],[51.388682,35.65769],[51.388651,35.657736],[51.387341,35.657701],[51.386751,35.657615],[51.386098,35.65756],[51.385938,35.657525],[51.385453,35.657515],[51.384612,35.657497],[51.383735,35.657497],[51.383535,35.657497],[51.383438,35.657522],[51.383238,35.657496],[51.38305,35.657425],[51.382891,35.657345],[51.382869,35.657389],[51.382808,35.657431],[51.382716,35.657422],[51.382664,35.657369],[51.382653,35.657295],[51.382658,35.656906],[51.38266,35.65645],[51.382704,35.655393],[51.382686,35.655282],[51.382605,35.655118],[51.382577,35.655491],[51.382564,35.656391],[51.382541,35.65661],[51.382463,35.656931],[51.382418,35.657488]])")

    }

    // Re-centres the map on the last known location every 2 seconds while following.
    private fun runFollowHandler() {
        // Each tick schedules the next only while isFollowing holds. The setLocation call inside a
        // tick sees isFollowing as true, so it does not start a second chain.
        followHandler.postDelayed({
            if (isFollowing) {
                setMapCenter()
                setLocation()
                runFollowHandler()
            }
        }, 2000)
    }

    /**
     * The first re-centre happens 2000 ms after this call, not immediately.
     */
    fun follow() {
        isFollowing = true
        runFollowHandler()
    }

    /**
     * Posting to the view runs the evaluation on the WebView's thread. A null script becomes an
     * empty one, and the callback receives the evaluation result as a string.
     */
    fun executeJavascript(script: String?, callback: ValueCallback<String?>?) {
        mapView.post {
            mapView.evaluateJavascript(script ?: "", callback)
        }
    }

    fun rotate(degree: Float) {
        // Float.toString gives a decimal form, so rotate(90f) sends javascript:rotateMap(90.0).
        mapView.loadUrl("javascript:rotateMap(" + degree.toString() + ")")
    }

    /**
     * The default is read from UserData on each call, and a null location makes this a no-op.
     * Longitude goes first, so latitude 10.5 and longitude 20.25 send CenterMap([20.25,10.5]).
     */
    fun setMapCenter(location: Location? = UserData.instance.lastLocation) {
        location?.let {
            mapView.loadUrl("javascript:CenterMap([" + it.longitude + "," + it.latitude + "])")
        }

    }

    /**
     * Also passes the location's bearing as a second argument. A non-null call made while not
     * following starts the follow loop, which then repeats this call every 2000 ms.
     */
    fun setLocation(location: Location? = UserData.instance.lastLocation) {
        location?.let {
            mapView.loadUrl("javascript:change_location([" + it.longitude + "," + it.latitude + "]," + it.bearing + ")")
            if (!isFollowing) {
                follow()
            }
        }

    }

    fun showDestMarker(location: LatLng) {
        // Longitude first, the same order as the other coordinate commands in this class.
        mapView.loadUrl("javascript:set_marker_end([" + location.longitude + "," + location.latitude + "])")
    }

    fun showBaseMarker(location: LatLng) {
        mapView.loadUrl("javascript:set_marker_from([" + location.longitude + "," + location.latitude + "])")
    }

    /**
     * rootData is pasted into the script unquoted, so it must already be a JavaScript expression
     * that the page's draw_line and fit accept. Before load, the data is kept and flagged for
     * setupMap to replay.
     */
    fun drawRoot(rootData: String, bbBox: String) {
        Log.i("drawRoot", "called bbox=$bbBox ")
        this.rootData = rootData
        if (isLoaded) {
            Log.i("drawRoot", "loaded ")
            // The same data is drawn and then used to fit the view, and rotate(0f) resets the map
            // rotation.
            mapView.loadUrl("javascript:draw_line($rootData)")
            mapView.loadUrl("javascript:fit($rootData)")
            rotate(0f)
            // Clearing the held data and the flag after drawing keeps setupMap from drawing the
            // same route again.
            this.rootData = ""
            catchRequestShowRoot = false
            this.bbBox = ""
        } else {
            catchRequestShowRoot = true
            Log.i("drawRoot", "NOT loaded ")
        }
    }

    /**
     * Runs from onPageFinished. It builds the map through newWMTSMap first, then replays parked
     * requests and places the user in a block posted 2000 ms later.
     */
    fun setupMap(moveToCurrentLocation: Boolean = true, location: LatLng? = null) {
        // center is "longitude,latitude" when a location is given, for example 20.25,10.5, and an
        // empty string otherwise.
        val center = location?.let {
            "${it.longitude},${it.latitude}"
        }?:""
        // replace removes every occurrence of "Bearer ", leaving the bare token that newWMTSMap
        // receives as its first argument.
        val token = UserData.instance.getToken(mContext).replace("Bearer ", "")
        // All three values are inserted inside single quotes in the script text, and no result is
        // awaited.
        executeJavascript("newWMTSMap('$token','${Const.baseUrl}','$center');", null)
        // Replays requests that arrived before the page finished loading.
        Handler().postDelayed({
            if (catchRequestShowMarkers) {
                setBaseAndDestMarkers();
            }
            // Both the flag and non-empty data are required, so a route already drawn after load
            // is not drawn again.
            if (catchRequestShowRoot && rootData != "") {
                drawRoot(rootData, bbBox)
            }
            if(moveToCurrentLocation){
                // When a last location exists, this also starts the follow loop.
                setLocation()
            }else{
                val direction = Location("")
                direction.latitude = UserData.instance.serviceDetail?.currentDestination?.location?.get(0) ?: 0.0
                direction.longitude = UserData.instance.serviceDetail?.currentDestination?.location?.get(1) ?: 0.0
            }

        }, 2000)
    }

    fun clearFromMarker() {
        Log.e("DebugTestDestIcon", "*** clearFromMarker: called****")
        mapView.loadUrl("javascript:clear_from_marker()")
    }

    fun clearEndMarker() {
        Log.e("DebugTestDestIcon", "*** clearEndMarker: called****")
        mapView.loadUrl("javascript:clear_end_marker()")
    }

    fun clearTracker() {
        Log.e("DebugTestDestIcon", "*** clearTracker: called****")
        mapView.loadUrl("javascript:clear_tracker()")
    }

    fun zoomIn() {
        mapView.loadUrl("javascript:zoom_in()")
    }

    fun zoomOut() {
        mapView.loadUrl("javascript:zoom_out()")
    }

    fun setZoom(value: Int) {
        mapView.loadUrl("javascript:set_zoom(" + value + ")")
    }

    /**
     * Unlike setBaseAndDestMarkers, this sets no flag before load. It reposts itself on the main
     * thread every 2000 ms until isLoaded is true, then shows the current destination, using 0.0
     * for any missing coordinate.
     */
    fun updateDestMarker() {
        Log.e("DebugTestDestIcon", "*** updateDestMarker: called  isLoaded=$isLoaded ****")
        if (isLoaded) {
            val destLatLng = LatLng(
                UserData.instance.serviceDetail?.currentDestination?.location?.get(0)
                    ?: 0.0,
                UserData.instance.serviceDetail?.currentDestination?.location?.get(1) ?: 0.0
            )
            showDestMarker(destLatLng)
        } else {
            Handler(Looper.getMainLooper()).postDelayed({
                updateDestMarker()
            }, 2000)
        }
    }

    /**
     * Clears both markers first so old markers are removed before the new ones are set. When
     * bounded is true, it then fits the view to the base, the destination and, when known, the
     * current location.
     */
    private fun setMarkersAndBounds(bounded: Boolean = true) {
        catchRequestShowMarkers = false;
        clearEndMarker()
        clearFromMarker()
        val baseLatLng = LatLng(
            UserData.instance.serviceDetail?.location?.get(0) ?: 0.0,
            UserData.instance.serviceDetail?.location?.get(1) ?: 0.0
        )
        showBaseMarker(baseLatLng)

        val destLatLng = LatLng(
            UserData.instance.serviceDetail?.currentDestination?.location?.get(0)
                ?: 0.0,
            UserData.instance.serviceDetail?.currentDestination?.location?.get(1) ?: 0.0
        )
        showDestMarker(destLatLng)
        if (bounded) {
            // The base and destination points reverse each stored pair's index order, taking index
            // 1 then index 0; the current point is longitude then latitude.
            val bbox = mutableListOf<Any>()
            val fromPoint = mutableListOf(
                UserData.instance.serviceDetail?.location?.get(1) ?: 0.0,
                UserData.instance.serviceDetail?.location?.get(0) ?: 0.0
            )
            val destPoint = mutableListOf(
                UserData.instance.serviceDetail?.currentDestination?.location?.get(
                    1
                ) ?: 0.0,
                UserData.instance.serviceDetail?.currentDestination?.location?.get(0) ?: 0.0
            )

            var currentPoint = mutableListOf<Double>()

            UserData.instance.lastLocation?.let {
                currentPoint.add(it.longitude)
                currentPoint.add(it.latitude)
            }
            bbox.add(fromPoint)
            bbox.add(destPoint)
            // The current point is added only when lastLocation was non-null, so the box holds two
            // or three points.
            if (!currentPoint.isNullOrEmpty()) {
                bbox.add(currentPoint)
            }
            Log.i("setBaseAndDestMarkers", "bbox =" + bbox + " ")

            // Kotlin's list toString yields a JavaScript array literal. A from point [2.0, 1.0]
            // and a dest point [4.0, 3.0] with no current point give fit([[2.0, 1.0], [4.0,
            // 3.0]]).
            mapView.loadUrl("javascript:fit($bbox)")
        }
    }

    /**
     * Has three outcomes. Before load, it parks the request for setupMap. After load with no last
     * location, it retries every 5000 ms with the same bounded value until a location appears.
     * Otherwise it sends the user location and then the markers.
     */
    fun setBaseAndDestMarkers(bounded: Boolean = true) {
        Log.i("setBaseAndDestMarkers", "called")

        if (isLoaded) {
            if (UserData.instance.lastLocation != null) {
                // Runs before the markers, so the follow loop is already started when the bounds
                // are fitted.
                setLocation()
                Log.i("setBaseAndDestMarkers", "isLoaded")
                setMarkersAndBounds(bounded)
            } else {
                // Handler() uses the calling thread's Looper, so retries run on the thread that
                // made the first call.
                Handler().postDelayed({
                    setBaseAndDestMarkers(bounded)
                }, 5000)
            }
        } else {
            catchRequestShowMarkers = true
            Log.i("setBaseAndDestMarkers", "is NOT Loaded")
        }
    }

    fun clearMap() {
        Log.e("DebugTestDestIcon", "*** clearMap: called****")
        // Calls clear_map with no arguments; the held route data and parked flags in this object
        // are left unchanged.
        mapView.loadUrl("javascript:clear_map()")
    }


    companion object {
        /**
         * The page is bundled in the app's assets folder and loaded through a file URL.
         */
        const val MAP_URL = "file:///android_asset/index.html"
    }

}
