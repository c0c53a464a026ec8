/*
 * Robolectric tests that open each tab page and drawer overlay of the main screen and check both
 * what it shows and what it sent to the fake server. Tests change server.state before or during a
 * run to pick a case, and read back the traffic through requests and body. They poll with
 * waitUntil wherever the screen depends on a reply. The page helper clicks a tab and idles until
 * its fragment is attached, overlay lets 200 ms of posted work run before a tag lookup, and
 * laidOut sizes a RecyclerView so its rows exist.
 */
package com.ixnevio.barsun_driver.screens

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ixnevio.barsun_driver.Fragment.FinishServiceDialogFragment
import com.ixnevio.barsun_driver.Fragment.InsuranceFragment
import com.ixnevio.barsun_driver.Fragment.NotificationFragment
import com.ixnevio.barsun_driver.Fragment.PaymentFragment
import com.ixnevio.barsun_driver.Fragment.RateFragment
import com.ixnevio.barsun_driver.Fragment.ServicesFragment
import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.main.MainScreenTestBase
import com.ixnevio.barsun_driver.user_data.UserData
import org.robolectric.shadows.ShadowDialog
import lecho.lib.hellocharts.model.SelectedValue
import lecho.lib.hellocharts.view.ColumnChartView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The pages and overlays of the main screen, as a driver opens them. */
class DrawerScreensTest : MainScreenTestBase() {

    /**
     * Clicks the tab at index and idles so the fragment transaction commits, then returns the
     * first attached fragment of type T. With none of that type, first() throws; T = Fragment
     * accepts whatever fragment is attached.
     */
    private inline fun <reified T : Fragment> page(index: Int): T {
        activity.findViewById<LinearLayout>(R.id.tabs).getChildAt(index).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.fragments.filterIsInstance<T>().first()
    }

    /**
     * requireView throws once the fragment has lost its view, so these helpers only work while the
     * page's view exists.
     */
    private fun Fragment.view(id: Int): View = requireView().findViewById(id)
    private fun Fragment.text(id: Int) = (view(id) as TextView).text.toString()
    private fun Fragment.shown(id: Int) = view(id).visibility == View.VISIBLE

    /**
     * measure(0, 0) is an UNSPECIFIED spec on both axes. Laying out at 1000 by height creates the
     * row view holders that findViewHolderForAdapterPosition and scrollBy need. A short height
     * such as 200 leaves later rows off screen, so a large scrollBy reaches the end of the list.
     */
    private fun RecyclerView.laidOut(height: Int = 2000) = apply { measure(0, 0); layout(0, 0, 1000, height) }

    private fun overlay(tag: String): Fragment {
        // idleFor also runs work posted with a delay of up to 200 ms, which a plain idle leaves
        // queued; !! fails the test when no fragment has that tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        return activity.supportFragmentManager.findFragmentByTag(tag)!!
    }

    private fun drawer(id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun servicesHistoryLoadsTheNextPageAndSettlesAnUnpaidService() {
        val services = page<ServicesFragment>(0)
        waitUntil { services.adapterClosed.itemCount == 5 && services.adapterOpened.itemCount == 5 }
        (201..207).forEach { server.state.service(it).addProperty("insurance_amount", "15,000") }
        // With a 200-pixel-high list, scrolling 10000 pixels reaches the bottom and asks for page
        // 2, which takes the closed list from 5 to 7 items.
        services.view(R.id.recyclerClosed).let { it as RecyclerView }.laidOut(200).scrollBy(0, 10000)
        waitUntil { services.adapterClosed.itemCount == 7 }
        // Laid out again at the default 2000 pixels, so position 6, the seventh and last row, has
        // a view holder.
        val last = (services.view(R.id.recyclerClosed) as RecyclerView).laidOut().findViewHolderForAdapterPosition(6)!!
        assertEquals("بیمه: 15,000 ریال", last.itemView.findViewById<TextView>(R.id.bimePrice).text.toString())
        // Exactly one request for page 2 means reaching the bottom did not ask for it twice.
        assertTrue(requests("GET /api/driver/services?type=paid&page=2").size == 1)

        services.view(R.id.openServiceCard).performClick()
        val open = (services.view(R.id.recyclerOpened) as RecyclerView).laidOut()
        val first = services.adapterOpened.data[0]
        // Tapping an unpaid service opens FinishServiceDialogFragment in the page's child fragment
        // manager; the two prices typed there are sent as strings in the PUT body.
        open.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.rootService).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = services.childFragmentManager.findFragmentByTag("FinishServiceDialogFragment") as FinishServiceDialogFragment
        dialog.requireView().findViewById<EditText>(R.id.bPrice).setText("120000")
        dialog.requireView().findViewById<EditText>(R.id.wPrice).setText("30000")
        dialog.requireView().findViewById<View>(R.id.sendBtn).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "درخواست شما ثبت شد!" }
        assertEquals("{\"amount\":\"120000\",\"labor_cost\":\"30000\"}", body("PUT /api/driver/services/${first.id}"))
        assertTrue(server.state.service(first.id!!).get("paid").asBoolean)
    }

    @Test
    fun aFailedServicesLoadHidesTheProgress() {
        // Clearing the server's tokens makes the next request fail, as aFailedReportLoadIsRetried
        // shows by waiting for the retry button after doing the same.
        server.state.tokens.clear()
        val services = page<ServicesFragment>(0)
        waitUntil { requests("GET /api/driver/services?type=paid").isNotEmpty() && !services.shown(R.id.progressBar) }
    }

    @Test
    fun aServicesPageWithoutItsViewStopsListening() {
        val services = page<ServicesFragment>(0)
        activity.supportFragmentManager.beginTransaction().detach(services).commitNow()
        // Detaching destroys the page's view but keeps the fragment, and br must already be
        // unregistered by then.
        assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver === services.br })
    }

    @Test
    fun noPageIsAskedForPastTheLastOne() {
        val services = page<ServicesFragment>(0)
        waitUntil { services.adapterOpened.itemCount == 5 }
        services.view(R.id.openServiceCard).performClick()
        val open = (services.view(R.id.recyclerOpened) as RecyclerView).laidOut(200)
        open.scrollBy(0, 10000)
        // Page 2 adds one service, six in all, and getMoreOpening is false once it has loaded.
        waitUntil { services.adapterOpened.itemCount == 6 && !services.getMoreOpening }
        open.laidOut(200).scrollBy(0, 10000)
        shadowOf(Looper.getMainLooper()).idle()
        // Gives any further request time to be sent before the check, since only page 1 and page 2
        // may appear.
        Thread.sleep(200)
        // requests matches more than the exact text: the query without a page also returns both
        // paged requests.
        assertEquals(listOf("GET /api/driver/services?type=unpaid&page=1", "GET /api/driver/services?type=unpaid&page=2"),
            requests("GET /api/driver/services?type=unpaid"))
    }

    @Test
    fun openingTheNewTabMarksNotificationsReadAndClearsTheBadge() {
        val badge = activity.findViewById<TextView>(R.id.unreadBadge)
        drawer(R.id.bell)
        val notes = overlay("NotificationFragment") as NotificationFragment
        waitUntil { notes.adapter.itemCount == 4 }
        assertEquals("2", badge.text.toString())
        notes.view(R.id.newNotifCard).performClick()
        // The new tab shows only the two unread notifications and sends a PUT marking them read,
        // after which the count drops to zero and the badge hides.
        assertEquals(2, notes.adapter.itemCount)
        waitUntil { server.state.unreadCount() == 0 && UserData.getInstance().unreadMessages == 0 && badge.visibility == View.GONE }
        assertTrue(body("PUT /api/driver/user/notifications")!!.contains("9f3c1d2e-0004-4a5b-8c7d-444444444444"))
        notes.view(R.id.oldNotifCard).performClick()
        assertEquals(4, notes.adapter.itemCount)
    }

    @Test
    fun withNothingUnreadTheNewTabSendsNothing() {
        // With every notification already read, the new tab is empty and there is nothing to mark.
        server.state.notifications.forEach { it.addProperty("read_at", "2026-01-01 10:00:00") }
        drawer(R.id.bell)
        val notes = overlay("NotificationFragment") as NotificationFragment
        waitUntil { notes.adapter.itemCount == 4 }
        notes.view(R.id.newNotifCard).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, notes.adapter.itemCount)
        assertTrue(requests("PUT /api/driver/user/notifications").isEmpty())
    }

    @Test
    fun earningsShowTotalsAndAColumnPerPeriod() {
        val payment = page<PaymentFragment>(2)
        waitUntil { UserData.getInstance().dailyReport != null && !payment.shown(R.id.loading) }
        val chart = payment.view(R.id.chart) as ColumnChartView
        // The default daily report draws eight columns.
        assertEquals(8, chart.columnChartData.columns.size)
        payment.view(R.id.montly3Card).performClick()
        // The three-month card switches to the monthly report, drawn as six columns.
        waitUntil { chart.columnChartData.columns.size == 6 }
        val report = UserData.getInstance().monthlyReport!!
        // Each column's X value is an index into PaymentFragment.months, which gives its axis
        // label.
        assertEquals(PaymentFragment.months[report.data!!.last().X.toInt()], chart.columnChartData.axisXBottom.values.last().labelAsChars.concatToString())
        assertEquals("${report.trips} سفر ", payment.text(R.id.txt_trip))
        // Selecting column 5, the last of the six, shows the earnings toast.
        chart.selectValue(SelectedValue(5, 0, SelectedValue.SelectedValueType.COLUMN))
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("میزان درآمد شما : "))
    }

    @Test
    fun aFailedReportLoadIsRetried() {
        val payment = page<PaymentFragment>(2)
        waitUntil { UserData.getInstance().dailyReport != null }
        // The tokens are kept so they can be put back once the retry dialog is up, letting the
        // retry succeed.
        val tokens = server.state.tokens.toList()
        server.state.tokens.clear()
        payment.view(R.id.monthlyCard).performClick()
        waitUntil { (ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.confirmButton) as? TextView)?.text == "تلاش مجدد" }
        server.state.tokens.addAll(tokens)
        dialogView(R.id.confirmButton).performClick()
        waitUntil { UserData.getInstance().weeklyReport != null }
        // After the retry, the weekly report is set and the chart draws seven columns.
        waitUntil { (payment.view(R.id.chart) as ColumnChartView).columnChartData.columns.size == 7 }
    }

    /**
     * Opens the insurance overlay from the drawer and waits until its result has loaded and the
     * loading view is hidden.
     */
    private fun openInsurance(): InsuranceFragment {
        drawer(R.id.insurance)
        val insurance = overlay("InsuranceFragment") as InsuranceFragment
        waitUntil { insurance.insuranceResult != null && !insurance.shown(R.id.loading) }
        return insurance
    }

    @Test
    fun insuranceDepositsWhatIsOwedThenReloads() {
        val insurance = openInsurance()
        assertTrue(insurance.text(R.id.label_deposit).contains("350,000"))
        // The label shows the remaining cost, 350,000. The deposit sends that whole amount as a
        // JSON number, after which the reloaded result has nothing left to pay.
        insurance.view(R.id.btn_deposit).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "350000 rials paid for the insurance." }
        assertEquals("{\"amount\":350000}", body("POST /api/driver/driver_insurances/12/deposit"))
        waitUntil { insurance.insuranceResult!!.remainingCost == 0L }
    }

    @Test
    fun insuranceRepliesAfterTheScreenClosedAreDropped() {
        drawer(R.id.insurance)
        overlay("InsuranceFragment")
        activity.onBackPressed()
        settle()
        val insurance = openInsurance()
        insurance.view(R.id.btn_deposit).performClick()
        // The overlay is closed right after the deposit tap; settle lets any reply land, and the
        // server must still have seen a single deposit.
        activity.onBackPressed()
        settle()
        assertEquals(1, requests("POST /api/driver/driver_insurances/12/deposit").size)
    }

    @Test
    fun eachInsuranceStatusOffersItsOwnButtons() {
        // status, season status, remaining cost -> hint, deposit, clear
        val cases = listOf(
            listOf("in_progress", "in_progress", 5000) to listOf(true, false, false),
            listOf("pending", "in_progress", 0) to listOf(true, false, false),
            listOf("pending", "finished", 0) to listOf(true, false, false),
            listOf("await_payment", "finished", -90000) to listOf(false, false, true),
            listOf("paid", "finished", 0) to listOf(false, false, false)
        )
        // Each case sets the insurance status, season status and remaining cost, then reopens the
        // overlay and checks which of hint, deposit and clear are shown. For example,
        // await_payment with -90000 left shows only clear.
        for ((given, expected) in cases) {
            server.state.insurance.addProperty("status", given[0] as String)
            server.state.insurance.getAsJsonObject("season").addProperty("status", given[1] as String)
            server.state.insurance.addProperty("remaining_cost", given[2] as Int)
            val insurance = openInsurance()
            assertEquals(given.toString(), expected,
                listOf(R.id.hint, R.id.btn_deposit, R.id.btn_clear).map { insurance.shown(it) })
            // Clearing an await_payment insurance makes the server mark it paid, and the status
            // label then ends with the paid text.
            if (given[0] == "await_payment") {
                insurance.view(R.id.btn_clear).performClick()
                waitUntil { server.state.insurance.get("status").asString == "paid" }
                waitUntil { insurance.text(R.id.label_status).endsWith("پرداخت شده") }
            }
            activity.onBackPressed()
            shadowOf(Looper.getMainLooper()).idle()
        }
        server.state.insurance = null
        // drawer returns Unit, so let only makes the overlay lookup happen after the drawer item
        // is opened.
        val none = drawer(R.id.insurance).let { overlay("InsuranceFragment") }
        // With no insurance on the server, the overlay shows its noInsurance view.
        waitUntil { none.shown(R.id.noInsurance) }
    }

    @Test
    fun leaguePageShowsTheProfileAndTheRanking() {
        val rate = page<RateFragment>(3)
        // The score reads 1240 followed by a word, and end reads 24 after a prefix.
        waitUntil { rate.text(R.id.tv_score) == "1240 امتیاز " }
        assertEquals("24", rate.text(R.id.end).removePrefix("روز "))
        assertEquals(6, rate.adapter.itemCount)
        rate.view(R.id.leagueTab).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(rate.shown(R.id.league_layout) && !rate.shown(R.id.profile_layout))
        val list = (rate.view(R.id.recyclerLeague) as RecyclerView).laidOut()
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(4)!!.itemView.findViewById<View>(R.id.leagueEtc).visibility)
        rate.view(R.id.profileTab).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(rate.shown(R.id.profile_layout))
    }

    @Test
    fun anEmptyLeagueShowsNoRanks() {
        server.state.league.add("ranks", com.google.gson.JsonArray())
        val rate = page<RateFragment>(3)
        waitUntil { requests("GET /api/driver/drivers_club/leagues/current").isNotEmpty() && !rate.shown(R.id.loadingView) }
        assertEquals(0, rate.adapter.itemCount)
        // With an empty ranks array the adapter stays empty and no_data stays hidden.
        assertEquals(View.GONE, rate.view(R.id.no_data).visibility)
    }

    @Test
    fun supportPageOpensTheDialer() {
        // The support tab starts an ACTION_DIAL intent for tel:5550100; here page accepts any
        // attached fragment.
        page<Fragment>(5)
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:5550100", dial.dataString)
    }

    @Test
    fun aReserveIsActivatedFromTheReservePage() {
        val reserve = page<com.ixnevio.barsun_driver.Fragment.ReserveFragment>(1)
        waitUntil { reserve.adapter.itemCount == 2 }
        val list = (reserve.view(R.id.recyclerReserved) as RecyclerView).laidOut()
        // Activating the first of the two reserves asks for confirmation. Confirming posts to
        // reserve 402, moves the pager to item 4 and broadcasts REFRESH_FCM.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.active).performClick()
        dialogView(R.id.confirmButton).performClick()
        waitUntil { activity.mainPager.currentItem == 4 }
        assertEquals(1, requests("POST /api/driver/services/reserves/402/active").size)
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "REFRESH_FCM" })
    }
}
