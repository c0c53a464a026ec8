/*
 * Follows a service from the ServicePending push through acceptance, the trip states, destination
 * correction and the finish dialog, with StubServer holding each service's status. offer delivers
 * the push and waits for the offer dialog, and accept then long-presses AcceptService. nextState
 * taps the state card, confirms and waits for serviceDetail's status to match, so states must be
 * asked for in the server's order. openFinishDialog runs accept and four state steps, and
 * pickDestination is called only after arrival at the origin, where CorrectDest is shown. The
 * other tests cover expiry, a refused approval, a missing signature, a failed upload and an empty
 * route.
 */
package com.ixnevio.barsun_driver.main

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.ixnevio.barsun_driver.Fragment.DetailFragment
import com.ixnevio.barsun_driver.Fragment.FinishServiceDialogFragment
import com.ixnevio.barsun_driver.Fragment.SelectDestination
import com.ixnevio.barsun_driver.Map.InterJs
import com.ixnevio.barsun_driver.MyFirebaseMessagingService
import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.Utils.SharedPreference
import com.ixnevio.barsun_driver.enums.AppState
import com.ixnevio.barsun_driver.server.Responses.RootResponse
import com.ixnevio.barsun_driver.user_data.UserData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

/** A service from the offer push to its finish. */
class ServiceTripTest : MainScreenTestBase() {

    /**
     * The offer has a pending_time of 60 seconds; the wait ends once the offer dialog shows
     * AcceptService.
     */
    private fun offer(id: Int) {
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage(Bundle().apply {
            putString("type", "ServicePending"); putString("id", "$id"); putString("pending_time", "60")
        }))
        waitUntil { dialogViewOrNull(R.id.AcceptService) != null }
    }

    /**
     * Unlike dialogView, it returns null when no dialog exists, so it can be used inside waits.
     */
    private fun dialogViewOrNull(id: Int): View? = org.robolectric.shadows.ShadowDialog.getLatestDialog()?.findViewById(id)

    private fun accept(id: Int) {
        offer(id)
        dialogView(R.id.AcceptService).performLongClick()
        // Acceptance counts as done only when UserData reaches ASSIGNED.
        waitUntil { UserData.getInstance().serviceStatus == AppState.ASSIGNED }
    }

    /**
     * Null until the service details have been read.
     */
    private val status get() = UserData.getInstance().serviceDetail?.status

    /** Confirms the state button's question and waits for the server's new status. */
    private fun nextState(expected: String) {
        click(R.id.cardState)
        dialogView(R.id.confirmButton).performClick()
        waitUntil { status == expected }
    }

    private fun state() = map.rootView.findViewById<TextView>(R.id.txtState).text.toString()

    @Test
    fun anOfferAcceptedWithALongPressOpensTheDetailSheet() {
        accept(301)
        assertTrue(requests("POST /api/driver/services/301/approve").size == 1)
        // The stored new service id goes back to -1 once the offer is accepted.
        assertEquals(-1, SharedPreference.getNewServiceId(app))
        waitUntil { activity.supportFragmentManager.findFragmentByTag("DetailFragment") is DetailFragment }
    }

    @Test
    fun aClosedDetailSheetStopsListening() {
        accept(301)
        waitUntil { activity.supportFragmentManager.findFragmentByTag("DetailFragment")?.view != null }
        val detail = activity.supportFragmentManager.findFragmentByTag("DetailFragment") as DetailFragment
        activity.removeDetailFragment()
        shadowOf(Looper.getMainLooper()).idle()
        // Compares by identity with the detail's br receiver, so any registration left after the
        // sheet is removed fails the test.
        assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver === detail.br })
    }

    @Test
    fun anExpiredOfferIsRejected() {
        offer(301)
        // Moving the clock 61 seconds goes past pending_time 60: the stored id is cleared and no
        // approve is sent.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        assertEquals(-1, SharedPreference.getNewServiceId(app))
        assertTrue(requests("POST /api/driver/services/301/approve").isEmpty())
    }

    @Test
    fun aFailedApproveShowsTheServerMessage() {
        // Service 302 is already assigned on the server, so the approve is refused, its message
        // shows in the dialog subtitle and the state stays NONE.
        server.state.service(302).addProperty("status", "assigned")
        offer(302)
        dialogView(R.id.AcceptService).performLongClick()
        waitUntil { (dialogViewOrNull(R.id.subTitle) as? TextView)?.text?.toString() == "This service is no longer available." }
        assertEquals(AppState.NONE, UserData.getInstance().serviceStatus)
        assertEquals(-1, SharedPreference.getNewServiceId(app))
    }

    @Test
    fun tripStatesGoInOrderThroughEveryDestination() {
        accept(301)
        waitUntil { activity.supportFragmentManager.findFragmentByTag("DetailFragment")?.view != null }
        val detail = activity.supportFragmentManager.findFragmentByTag("DetailFragment")!!
        // The first step is taken from the detail sheet's own cardState, not from the map page's.
        detail.requireView().findViewById<View>(R.id.cardState).performClick()
        dialogView(R.id.confirmButton).performClick()
        waitUntil { status == "heading_to_origin" && state() == app.getString(R.string.reach_base) }
        nextState("arrived_at_origin")
        assertEquals(app.getString(R.string.go_to_dest), state())
        assertEquals(View.VISIBLE, map.rootView.findViewById<View>(R.id.CorrectDest).visibility)
        nextState("heading_to_destination")
        waitUntil { state() == app.getString(R.string.reach_dest) }
        // Service 301 has two destinations: arriving at the first leads to go_to_next_dest, and
        // heading to a destination again moves destination_index from 0 to 1.
        nextState("arrived_at_destination")
        waitUntil { state() == app.getString(R.string.go_to_next_dest) }
        nextState("heading_to_destination")
        assertEquals(1, server.state.service(301).get("destination_index").asInt)
        // Five status POSTs: heading_to_origin, arrived_at_origin, heading_to_destination,
        // arrived_at_destination and heading_to_destination again.
        assertEquals(5, requests("POST /api/driver/services/301/status").size)
    }

    private fun goTo(vararg steps: String) = steps.forEach { nextState(it) }

    /** Picks destination [position] in the correction dialog and returns the picker it opens. */
    private fun pickDestination(position: Int): SelectDestination {
        click(R.id.CorrectDest)
        val list = dialogView(R.id.correctDestRecycler) as RecyclerView
        // Layout is needed so that view holders exist for the positions picked below.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // Tapping rootDestination selects the row; confirming then opens the SelectDestination
        // picker.
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.rootDestination).performClick()
        dialogView(R.id.confirmBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentByTag("SelectDestination") as SelectDestination
    }

    @Test
    fun destinationIndexAtEachEndOfTheList() {
        accept(301)
        goTo("heading_to_origin", "arrived_at_origin")
        // Position 0 gives index 0 and position 1, the last, gives 1; the back press closes the
        // first picker before the second is opened.
        assertEquals(0, pickDestination(0).destinationIndex)
        activity.onBackPressed()
        assertEquals(1, pickDestination(1).destinationIndex)
    }

    @Test
    fun aCorrectedDestinationIsSentFromTheMapCentre() {
        accept(301)
        goTo("heading_to_origin", "arrived_at_origin")
        val picker = pickDestination(1)
        val pickerWeb = picker.requireView().findViewById<WebView>(R.id.web)
        pageLoaded(pickerWeb)
        // changeDest asks the page for its centre through center_map_data(); the test answers
        // through the registered JSInterface as the page would, with latitude 35.77 and longitude
        // 51.37.
        picker.requireView().findViewById<View>(R.id.changeDest).performClick()
        assertEquals("javascript:center_map_data()", shadowOf(pickerWeb).lastLoadedUrl)
        (shadowOf(pickerWeb).getJavascriptInterface("JSInterface") as InterJs).onCenterLocation(35.77, 51.37)
        // The stored location keeps latitude first; it is also sent to destination 3012, and the
        // picker closes afterwards.
        waitUntil { UserData.getInstance().serviceDetail!!.destinations[1].location == listOf(35.77, 51.37) }
        assertTrue(body("POST /api/driver/services/301/destinations/3012")!!.contains("35.77"))
        waitUntil { activity.supportFragmentManager.findFragmentByTag("SelectDestination") == null }
    }

    private fun openFinishDialog(): FinishServiceDialogFragment {
        accept(302)
        // Four steps end at arrived_at_destination, where tapping cardState opens the finish
        // dialog in the map fragment's child fragment manager.
        goTo("heading_to_origin", "arrived_at_origin", "heading_to_destination", "arrived_at_destination")
        click(R.id.cardState)
        return map.childFragmentManager.findFragmentByTag("FinishServiceDialogFragment") as FinishServiceDialogFragment
    }

    private fun sign(dialog: FinishServiceDialogFragment) {
        val ink = dialog.requireView().findViewById<View>(R.id.sign)
        // The signature view needs a size before it takes touches; a single ACTION_DOWN at (10,
        // 10) is enough to count as signed here.
        ink.layout(0, 0, 400, 200)
        ink.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
    }

    @Test
    fun finishingUploadsSignatureAndReceiptAndSendsTheAmounts() {
        val dialog = openFinishDialog()
        dialog.requireView().findViewById<View>(R.id.reviewPrice2).performClick()
        waitUntil { requests("POST /api/driver/services/302/review").isNotEmpty() }
        // A three-byte receipt file is stored as the factor image path that the finish dialog
        // uploads.
        val receipt = File(app.cacheDir, "receipt.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        SharedPreference.setFactorImagePath(receipt.path, app)
        sign(dialog)
        dialog.requireView().findViewById<EditText>(R.id.bPrice).setText("120000")
        dialog.requireView().findViewById<EditText>(R.id.wPrice).setText("30000")
        dialog.requireView().findViewById<View>(R.id.sendBtn).performClick()
        waitUntil { server.state.service(302).get("status").asString == "finished" }
        val sent = body("POST /api/driver/services/302/status")!!
        // Both amounts are sent as strings; the receipt is uploaded before the signature, so the
        // upload list matches cargo_receipt_url followed by signature_url.
        assertTrue(sent, sent.contains("\"amount\":\"120000\"") && sent.contains("\"labor_cost\":\"30000\""))
        assertEquals(server.state.uploads, listOf(server.state.service(302).get("cargo_receipt_url").asString,
            server.state.service(302).get("signature_url").asString))
        // After the finish the state returns to NONE and the bottom sheet is hidden.
        waitUntil { UserData.getInstance().serviceStatus == AppState.NONE }
        assertEquals(View.GONE, map.rootView.findViewById<View>(R.id.bottomSheet).visibility)
    }

    @Test
    fun aPhotoTheMediaStoreRefusesIsDropped() {
        openFinishDialog()
        // Registers a provider for the "media" authority that accepts inserts but answers every
        // query with null.
        ShadowContentResolver.registerProviderInternal("media", object : ContentProvider() {
            override fun onCreate() = true
            override fun insert(uri: Uri, values: ContentValues?) = Uri.withAppendedPath(uri, "1")
            override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
            override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
            override fun getType(uri: Uri): String? = null
        })
        // With request code 356 and a bitmap in the "data" extra, no factor image path may be
        // stored.
        map.onActivityResult(356, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
        assertNull(SharedPreference.getFactorImagePath(app))
    }

    @Test
    fun finishingWithoutASignatureIsRefused() {
        // Sending with no stroke on the signature view shows the toast and starts no upload.
        openFinishDialog().requireView().findViewById<View>(R.id.sendBtn).performClick()
        assertEquals("امضا کردن الزامی میباشد", ShadowToast.getTextOfLatestToast())
        assertTrue(requests("POST /api/driver/user/upload").isEmpty())
    }

    @Test
    fun aFailedUploadStopsTheFinish() {
        val dialog = openFinishDialog()
        // The receipt path names a file that is never written, so the upload fails with
        // error_connection and the service stays at arrived_at_destination.
        SharedPreference.setFactorImagePath(File(app.cacheDir, "missing.jpg").path, app)
        sign(dialog)
        dialog.requireView().findViewById<View>(R.id.sendBtn).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.error_connection) }
        assertEquals("arrived_at_destination", server.state.service(302).get("status").asString)
    }

    @Test
    fun aRouteReplyWithNoRoutesStoresAnEmptyRoute() {
        // A reply with an empty routes array must leave root's coordinates as an empty list, not
        // null.
        com.google.gson.Gson().fromJson("{\"status\":200,\"result\":{\"routes\":[]}}", RootResponse::class.java).process()
        assertTrue(UserData.getInstance().root!!.coordinates!!.isEmpty())
    }

    @Test
    fun navigateCallUssdAndInfo() {
        accept(301)
        goTo("heading_to_origin")
        // share opens a geo URI for the origin. cardCall starts ACTION_DIAL from the application
        // context, and linear2 starts ACTION_CALL from the activity with # encoded as %23.
        // cardServiceInfo opens a dialog that shows the service id.
        click(R.id.share)
        assertEquals("geo:35.7575,51.4098", shadowOf(activity).nextStartedActivity.dataString)
        click(R.id.cardCall)
        shadowOf(app).nextStartedActivity.let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:09120001111", it.dataString) }
        click(R.id.linear2)
        shadowOf(activity).nextStartedActivity.let { assertEquals(Intent.ACTION_CALL, it.action); assertEquals("tel:*780*1017%23", it.dataString) }
        click(R.id.cardServiceInfo)
        assertTrue((dialogView(R.id.txtServiceId) as TextView).text.contains("301"))
    }
}
