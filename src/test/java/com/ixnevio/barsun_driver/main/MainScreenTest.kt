/*
 * Exercises the main map screen, starting each test with the driver signed in and the map page
 * loaded by MainScreenTestBase. Each test taps views, sends app broadcasts or changes the
 * StubServer state, then checks what the page, the dialogs or the server show. Server replies
 * arrive on other threads, so most checks poll through waitUntil instead of asserting right after
 * a click. Dialog views are always read from the latest dialog shown, so each step acts on the
 * dialog opened by the step before it.
 */
package com.ixnevio.barsun_driver.main

import android.content.Intent
import android.location.Location
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixnevio.barsun_driver.Activitys.MainMapActivity
import com.ixnevio.barsun_driver.Fragment.InsuranceFragment
import com.ixnevio.barsun_driver.LocationService
import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.Utils.Const
import com.ixnevio.barsun_driver.Utils.SharedPreference
import com.ixnevio.barsun_driver.enums.AppState
import com.ixnevio.barsun_driver.user_data.UserData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The map page, entering and leaving the queue, and the drawer. */
class MainScreenTest : MainScreenTestBase() {

    /**
     * Reads a view's text from the map fragment's root view; it throws if the id is not inside
     * that view, so it cannot reach views in the drawer or in dialogs.
     */
    private fun text(id: Int) = map.rootView.findViewById<TextView>(id).text.toString()

    @Test
    fun mapPageFollowsTheDriverAndShowsConnectionAndCredit() {
        // The page-finished callback that signIn reports makes the map page run its setup script;
        // only the start of that script is checked.
        assertTrue(shadowOf(web).lastEvaluatedJavascript.startsWith("newWMTSMap('"))
        assertTrue(!web.settings.allowFileAccessFromFileURLs && !web.settings.allowUniversalAccessFromFileURLs)
        // The page gets the coordinates as [longitude, latitude] followed by the bearing: latitude
        // 35.7, longitude 51.4 and bearing 90 become change_location([51.4,35.7],90.0).
        UserData.getInstance().lastLocation = Location("gps").apply { latitude = 35.7; longitude = 51.4; bearing = 90f }
        app.sendBroadcast(Intent("UPDATE_LOCATION"))
        waitUntil { shadowOf(web).lastLoadedUrl == "javascript:change_location([51.4,35.7],90.0)" }
        click(R.id.cardZoomIn)
        assertEquals("javascript:zoom_in()", shadowOf(web).lastLoadedUrl)

        // The stored network state is set to false before the broadcast, and the label is then
        // expected to show the disconnect string.
        SharedPreference.setLastNetworkState(false, app)
        app.sendBroadcast(Intent("DISCONNECT_EVENT"))
        waitUntil { text(R.id.txtSocketConnection) == app.getString(R.string.disConnect) }
        // The credit label must be the balance passed through Const.currencyFormat, then two
        // spaces, then the rial string, so -5000 is shown with its sign as formatted.
        UserData.getInstance().driver!!.balance = -5000
        app.sendBroadcast(Intent("BALANCE_EVENT"))
        waitUntil { text(R.id.creditTxt) == Const.currencyFormat(-5000L) + "  " + app.getString(R.string.rial) }
    }

    @Test
    fun aRecreatedMapPageHearsEachEventOnce() {
        val page = map
        // Detaching and re-attaching the fragment rebuilds its view; afterwards exactly one
        // receiver may be registered for UPDATE_DEST, so any registration left over from the first
        // view makes the count 2 and fails the test.
        activity.supportFragmentManager.beginTransaction().detach(page).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(page).commitNow()
        assertEquals(1, shadowOf(app).registeredReceivers.count { it.intentFilter.hasAction("UPDATE_DEST") })
    }

    @Test
    fun theLocationServiceShowsItsNotificationOnlyWhileTheAppIsAway() {
        // The service is started with no activity open and must be in the foreground with a
        // notification; opening the main activity must stop that, and pausing and stopping the
        // activity must start it again.
        val service = shadowOf(Robolectric.buildService(LocationService::class.java).create().startCommand(0, 1).get())
        assertTrue(service.lastForegroundNotification != null && !service.isForegroundStopped)
        val screen = Robolectric.buildActivity(MainMapActivity::class.java).setup()
        waitUntil { service.isForegroundStopped }
        screen.pause().stop()
        waitUntil { !service.isForegroundStopped }
    }

    @Test
    fun enteringTheQueueSendsAvailableAndLocksRequestsForFiveSeconds() {
        // The first tap and its confirmation send the availability request, and its body must
        // carry available true; a second tap right after must only show the wait toast, with no
        // dialog.
        click(R.id.lin_enable_service)
        dialogView(R.id.confirmButton).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.wait_text) }
        assertTrue(body("POST /api/driver/availabilities")!!.contains("\"available\":true"))

        click(R.id.lin_enable_service)
        assertEquals("لطفا برای ارسال درخواست مجدد منتظر باشید", ShadowToast.getTextOfLatestToast())
        // Moving the main looper's clock ahead five seconds lifts the lock, so the next tap opens
        // the confirmation again and exactly two availability POSTs are recorded.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS)
        click(R.id.lin_enable_service)
        dialogView(R.id.confirmButton).performClick()
        waitUntil { requests("POST /api/driver/availabilities").size == 2 }
    }

    private fun openClosingDialog(): RecyclerView {
        // The server reports the driver as available, and refresh re-reads it until
        // readyForService is true; a tap on the service area then opens the closing dialog.
        server.state.driver.addProperty("available", true)
        activity.refresh()
        waitUntil { UserData.getInstance().readyForService }
        click(R.id.serviceClickArea)
        val list = dialogView(R.id.recyclerClosed) as RecyclerView
        // The reasons come from the server, and four are expected. Robolectric does not lay out
        // views on its own, so without measure and layout findViewHolderForAdapterPosition returns
        // null.
        waitUntil { list.adapter?.itemCount == 4 }
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return list
    }

    @Test
    fun leavingTheQueueNeedsAReasonOfThreeLetters() {
        val list = openClosingDialog()
        // After the item at position 3 is clicked, the list is laid out again so that the item's
        // closingDesc field can be found in the rebound holder.
        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val desc = list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<EditText>(R.id.closingDesc)
        // Two letters give the desc_error toast and nothing is sent; three letters pass, and the
        // text reaches the server as unavailable_reason.
        desc.setText("ab")
        dialogView(R.id.confirmBtn).performClick()
        assertEquals(app.getString(R.string.desc_error), ShadowToast.getTextOfLatestToast())
        desc.setText("abc")
        dialogView(R.id.confirmBtn).performClick()
        waitUntil { !server.state.driver.get("available").asBoolean }
        assertEquals("abc", server.state.driver.get("unavailable_reason").asString)
    }

    @Test
    fun leavingTheQueueIsRefusedWhileAServiceIsOpen() {
        server.state.driver.addProperty("available", true)
        activity.refresh()
        waitUntil { UserData.getInstance().readyForService }
        // Setting serviceStatus straight to HEAD_TO_ORIGIN makes a service open; the tap must then
        // show the refusal and send no GET of availabilities.
        UserData.getInstance().serviceStatus = AppState.HEAD_TO_ORIGIN
        click(R.id.serviceClickArea)
        assertEquals("شما دارای سرویس باز هستید و قادر به غیر فعال سازی نیستید.",
            (dialogView(R.id.subTitle) as TextView).text.toString())
        assertTrue(requests("GET /api/driver/availabilities").isEmpty())
    }

    /**
     * Searches inside drawerContainer instead of the map page, which click uses.
     */
    private fun drawerView(id: Int) = activity.findViewById<android.view.View>(R.id.drawerContainer).findViewById<TextView>(id)

    private fun drawer(id: Int) {
        drawerView(id).performClick()
        // Idling the main looper lets work posted by the click, such as showing a dialog or
        // committing a fragment, finish before the next lookup.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun drawerShowsTheDriverAndAddsCreditThroughAnInvoice() {
        assertEquals("علی", drawerView(R.id.name).text.toString())
        assertEquals("کد: 1017", drawerView(R.id.code).text.toString())
        // Choosing card3000 and confirming must store an invoice of 300000 and open the server's
        // invoice link with ACTION_VIEW.
        drawer(R.id.addCredit)
        dialogView(R.id.card3000).performClick()
        dialogView(R.id.addCreditBtn).performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(server.state.baseUrl + "invoices/1", opened.dataString)
        assertEquals(300000, server.state.invoices[0].get("amount").asInt)
    }

    @Test
    fun anInvoiceTheServerRefusesShowsItsMessage() {
        drawer(R.id.addCredit)
        // An over-long custom amount is refused on the device with error_fave_price and sends
        // nothing. "0000" passes that check and reaches the server, which refuses it; its message
        // appears in the dialog subtitle and no invoice is stored.
        dialogView(R.id.radioFavePrice).performClick()
        (dialogView(R.id.favePrice) as EditText).setText("99999999999")
        dialogView(R.id.addCreditBtn).performClick()
        assertEquals(app.getString(R.string.error_fave_price), ShadowToast.getTextOfLatestToast())
        (dialogView(R.id.favePrice) as EditText).setText("0000")
        dialogView(R.id.addCreditBtn).performClick()
        waitUntil { requests("POST /api/driver/invoices").isNotEmpty() }
        waitUntil { (dialogView(R.id.subTitle) as? TextView)?.text?.toString() == "The amount must be more than zero." }
        assertTrue(server.state.invoices.isEmpty())
    }

    @Test
    fun drawerOpensBankDetailsInsuranceLeagueAndExits() {
        // The drawer items are opened in turn. The back press removes InsuranceFragment so the
        // next drawer item can be clicked, rate moves the pager to page 3, and a confirmed exit
        // broadcasts FINISH_SERVICE and finishes the activity.
        drawer(R.id.bankInfo)
        assertTrue((dialogView(R.id.shabaID) as TextView).text.toString().endsWith("820540102680020817909002"))
        drawer(R.id.insurance)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("InsuranceFragment") is InsuranceFragment)
        activity.onBackPressed()
        drawer(R.id.rate)
        assertEquals(3, activity.mainPager.currentItem)
        drawer(R.id.exit)
        dialogView(R.id.confirmButton).performClick()
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "FINISH_SERVICE" })
        assertTrue(activity.isFinishing)
    }
}
