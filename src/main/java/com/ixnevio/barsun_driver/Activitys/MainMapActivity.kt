/*
 * Hosts the driver's main screen. It builds six pages into a non-swipeable pager that the row of
 * tabs switches, and stacks overlays such as the detail sheet and the destination picker over them
 * on the fragment back stack. Other screens and fragments call its public methods, and it answers
 * most calls by sending broadcasts limited to its own package. A receiver registered in onCreate
 * and unregistered in onDestroy brings in push refreshes, screen wake-ups, server dialogs and
 * message counts. The unread count lives in UserData; it is copied there from the driver in
 * onCreate and after each successful refresh.
 */
package com.ixnevio.barsun_driver.Activitys

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.ixnevio.barsun_driver.Extentions.gone
import com.ixnevio.barsun_driver.Extentions.visible
import com.ixnevio.barsun_driver.Fragment.DetailFragment
import com.ixnevio.barsun_driver.Fragment.DrawerFragment
import com.ixnevio.barsun_driver.Fragment.InsuranceFragment
import com.ixnevio.barsun_driver.Fragment.NewMapFragment
import com.ixnevio.barsun_driver.Fragment.NewSupportFragment
import com.ixnevio.barsun_driver.Fragment.NotificationFragment
import com.ixnevio.barsun_driver.Fragment.PaymentFragment
import com.ixnevio.barsun_driver.Fragment.RateFragment
import com.ixnevio.barsun_driver.Fragment.ReserveFragment
import com.ixnevio.barsun_driver.Fragment.SelectDestination
import com.ixnevio.barsun_driver.Fragment.ServicesFragment
import com.ixnevio.barsun_driver.Interfaces.DialogListener
import com.ixnevio.barsun_driver.Interfaces.DrawerListener
import com.ixnevio.barsun_driver.LocationService
import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.Utils.NonSwipeableViewPager
import com.ixnevio.barsun_driver.Utils.ServerDialog
import com.ixnevio.barsun_driver.Utils.ShowDialog
import com.ixnevio.barsun_driver.server.HttpRequest
import com.ixnevio.barsun_driver.server.IHttpCallBack
import com.ixnevio.barsun_driver.server.RequestModels.InvoiceRequest
import com.ixnevio.barsun_driver.server.Responses.InvoiceResponse
import com.ixnevio.barsun_driver.user_data.UserData

/**
 * The main screen after sign-in: the drawer, the pages (services, reserves, payments, club, map,
 * support) reached by a row of tabs with the map shown first, and the overlays over them.
 */
class MainMapActivity : AppCompatActivity(), DrawerListener {

    /**
     * Page indices match the order of the list built in onCreate: 1 is ReserveFragment, 3 is
     * RateFragment and 4 is NewMapFragment. Each of the two strings serves as both the fragment
     * tag and the back-stack entry name.
     */
    companion object {
        const val RESERVE_PAGE = 1
        const val RATE_PAGE = 3
        const val MAP_PAGE = 4
        private const val DETAIL = "DetailFragment"
        private const val SELECT_DESTINATION = "SelectDestination"
    }

    lateinit var drawerLayout: DrawerLayout
    lateinit var mainPager: NonSwipeableViewPager
    /**
     * Stops a second detail sheet from being added. showDetailFragment sets it when it adds a
     * sheet, and the back-stack listener clears it when any pop, including one from the Back key,
     * removes the sheet.
     */
    private var detailShown = false

    /**
     * The broadcasts that the push service, the server dialog and the pages send to the screen.
     */
    private val eventReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Unknown actions fall through the when and are ignored, and a SERVER_DIALOG without a
            // config extra shows nothing.
            when (intent.action) {
                "REFRESH_FCM" -> refresh()
                "TURN_ON" -> turnOnSCreen()
                "SERVER_DIALOG" -> intent.getStringExtra("config")?.let {
                    ServerDialog.Builder.withJson(it).build(this@MainMapActivity).show()
                }
                "MESSAGE_EVENT" -> updateUnreadMessages()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_map)
        drawerLayout = findViewById(R.id.drawerLayout)

        val drawer = DrawerFragment()
        // commitNow runs the transaction at once, so DrawerFragment is already added when init is
        // called on it.
        supportFragmentManager.beginTransaction().replace(R.id.drawerContainer, drawer).commitNow()
        drawer.init(R.id.drawerContainer, drawerLayout, findViewById(R.id.toolbar))

        // The pages load their data in setUserVisibleHint, so they are all created up front and
        // each has its view before it is first shown.
        val pages = listOf<Fragment>(
            ServicesFragment.newInstance(), ReserveFragment.newInstance(), PaymentFragment.newInstance(),
            RateFragment.newInstance(), NewMapFragment.newInstance(), NewSupportFragment.newInstance()
        )
        mainPager = findViewById(R.id.mainPager)
        // With six pages the limit is 5, so the pager keeps every page whichever one is current;
        // from page 0 it still holds page 5.
        mainPager.offscreenPageLimit = pages.size - 1
        // getItem returns the instances built above, so adapter position i is always the same
        // fragment as list entry i.
        mainPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int) = pages[position]
            override fun getCount() = pages.size
        }
        val tabs = findViewById<LinearLayout>(R.id.tabs)
        // Tab child i opens page i, so the tabs must be laid out in the same order as the page
        // list.
        for (i in 0 until tabs.childCount) {
            tabs.getChildAt(i).setOnClickListener { setPage(i) }
        }
        // The screen opens on the map page, index 4, with its tab highlighted.
        setPage(MAP_PAGE)

        supportFragmentManager.addOnBackStackChangedListener {
            // After every back-stack change, detailShown follows whether a fragment tagged
            // DetailFragment is still present.
            detailShown = supportFragmentManager.findFragmentByTag(DETAIL) != null
        }
        findViewById<View>(R.id.bell).setOnClickListener {
            showOverlay(NotificationFragment.newInstance(), "NotificationFragment")
        }
        // The badge count is taken from the driver only when a driver is loaded; otherwise
        // UserData's current count is kept.
        UserData.getInstance().driver?.let { UserData.getInstance().unreadMessages = it.notifications }
        updateUnreadMessages()

        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions, and the four
        // actions listed here must match the branches in eventReceiver.
        ContextCompat.registerReceiver(this, eventReceiver, IntentFilter("REFRESH_FCM").apply {
            addAction("TURN_ON")
            addAction("SERVER_DIALOG")
            addAction("MESSAGE_EVENT")
        }, ContextCompat.RECEIVER_NOT_EXPORTED)

        startService(Intent(this, LocationService::class.java))
    }

    /** The location service drops its notification while the app is in front and shows it again when the app goes. */
    override fun onStart() {
        super.onStart()
        sendBroadcast(Intent(LocationService.FOREGROUND_ACTION).setPackage(packageName))
    }

    override fun onStop() {
        sendBroadcast(Intent(LocationService.BACKGROUND_ACTION).setPackage(packageName))
        super.onStop()
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(eventReceiver)
        super.onDestroy()
    }

    /**
     * add, not replace, keeps the pager and any earlier overlay underneath. The back-stack entry
     * is named after the tag, so removeOverlay and the Back key can pop it.
     */
    private fun showOverlay(fragment: Fragment, tag: String) {
        supportFragmentManager.beginTransaction()
            .add(R.id.overlayContainer, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    private fun removeOverlay(tag: String) {
        // Pops the entry with this name and every entry above it, and the pop is queued rather
        // than run at once. When no entry has this name, nothing is popped, so closing an overlay
        // that is not shown has no effect.
        supportFragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    fun setPage(page: Int) {
        // Moves the pager, then repaints every tab: the tab at index page turns white and the rest
        // light gray, so setPage(3) whitens only tab 3.
        mainPager.currentItem = page
        val tabs = findViewById<LinearLayout>(R.id.tabs)
        for (i in 0 until tabs.childCount) {
            tabs.getChildAt(i).setBackgroundResource(if (i == page) R.color.white else R.color.light_gray)
        }
    }

    /**
     * Shows the activity over the lock screen and turns the screen on, for offers and alerts.
     */
    fun turnOnSCreen() {
        // API 27 and newer use the activity methods; older versions fall back to the window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }
    }

    /**
     * The service ended (finished, cancelled or taken away): its overlays close and the driver's
     * data is read again.
     */
    fun deprived() {
        // false skips UPDATE_UI_EVENT here; the map is redrawn instead by the REFRESH_DATA that
        // refresh sends on success.
        removeDetailFragment(false)
        removeOverlay(SELECT_DESTINATION)
        refresh()
    }

    fun showDetailFragment() {
        // Only the first call adds a sheet, and later calls are ignored until the sheet is
        // removed.
        if (!detailShown) {
            detailShown = true
            showOverlay(DetailFragment.newInstance(), DETAIL)
        }
    }

    /**
     * Closes the detail sheet; with redrawState the map redraws the service's state afterwards.
     */
    fun removeDetailFragment(redrawState: Boolean = true) {
        // The sheet is popped only when one is shown, but the broadcast below goes out whenever
        // redrawState is true.
        if (detailShown) {
            detailShown = false
            removeOverlay(DETAIL)
        }
        if (redrawState) sendBroadcast(Intent("UPDATE_UI_EVENT").setPackage(packageName))
    }

    fun showChangeDestFragment(index: Int) {
        showOverlay(SelectDestination.newInstance(index), SELECT_DESTINATION)
    }

    /**
     * Closes the destination picker; an error is shown, a success moves the destination marker.
     */
    fun finishChangeDest(error: String? = null) {
        // The picker closes on both outcomes, before either the error dialog or the broadcast.
        removeOverlay(SELECT_DESTINATION)
        if (error != null) {
            ShowDialog.Builder(this).apply {
                subTitleText = error
                cancelable = true
            }.build().show()
        } else {
            sendBroadcast(Intent("UPDATE_DEST").setPackage(packageName))
        }
    }

    /**
     * Shows the count from UserData; a count of zero or less hides the badge, although its text is
     * still set.
     */
    fun updateUnreadMessages() {
        val badge = findViewById<TextView>(R.id.unreadBadge)
        val unread = UserData.getInstance().unreadMessages
        badge.text = unread.toString()
        if (unread > 0) badge.visible() else badge.gone()
    }

    /**
     * Reads the driver (and the reserves) again, then tells the pages: END_REFRESH stops the
     * detail sheet's spinner and REFRESH_DATA redraws the map page.
     */
    fun refresh() {
        // Fired with no callback and not awaited, so its result does not affect the broadcasts
        // below.
        HttpRequest.getInstance(this).service.getReservedServices(null)
        // Every outcome sends END_REFRESH, so the spinner also stops on error or failure; start
        // and end only log.
        HttpRequest.getInstance(this).auth.getData(object : IHttpCallBack<Any> {
            override fun start() {
                Log.i("refresh", "start")
            }

            override fun end() {
                Log.i("refresh", "end")
            }

            override fun success(body: Any?) {
                // The unread count is read from the driver held in UserData after the call, and
                // then the badge is redrawn.
                UserData.getInstance().driver?.let { UserData.getInstance().unreadMessages = it.notifications }
                updateUnreadMessages()
                sendBroadcast(Intent("END_REFRESH").setPackage(packageName))
                // Sent after END_REFRESH, with the showDialog extra set to false.
                sendBroadcast(Intent("REFRESH_DATA").setPackage(packageName).putExtra("showDialog", false))
            }

            override fun error(errorMessage: String?) {
                Log.i("refresh", "error $errorMessage")
                sendBroadcast(Intent("END_REFRESH").setPackage(packageName))
            }

            override fun failed(failedMessage: String?) {
                Log.i("refresh", "failed $failedMessage")
                sendBroadcast(Intent("END_REFRESH").setPackage(packageName))
            }
        })
    }

    override fun closeDrawer() {
        // START is the drawer's leading edge, so it follows the layout direction.
        drawerLayout.closeDrawer(GravityCompat.START)
    }

    /**
     * The amount dialog; the chosen amount becomes an invoice whose payment page is opened.
     */
    override fun addCredit() {
        closeDrawer()
        ShowDialog.Builder(this).apply {
            addCredit = true
            dialogListener = object : DialogListener {
                override fun onConfirmClick(extraInt: Int?, extraString: String?) {
                    // A confirm without an amount creates no invoice.
                    extraInt?.let { invoice(it) }
                }

                override fun onCancelClick() {
                }
            }
        }.build().show()
    }

    private fun invoice(amount: Int) {
        // The invoice request carries the chosen amount; start and end only log.
        HttpRequest.getInstance(this).invoice.invoice(InvoiceRequest(amount), object : IHttpCallBack<InvoiceResponse> {
            override fun start() {
                Log.i("invoice", "start")
            }

            override fun end() {
                Log.i("invoice", "end")
            }

            override fun success(body: InvoiceResponse?) {
                // A missing body, result or url opens nothing. Otherwise the url is handed to
                // whatever app handles ACTION_VIEW, such as a browser.
                body?.invoiceResult?.url?.let {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
                }
            }

            override fun error(errorMessage: String?) {
                ShowDialog.Builder(this@MainMapActivity).apply {
                    // A null message or the literal EMPTY falls back to the generic
                    // response_connection text.
                    subTitleText = if (errorMessage != null && errorMessage != "EMPTY") errorMessage
                    else getString(R.string.response_connection)
                    cancelable = true
                }.build().show()
            }

            override fun failed(failedMessage: String?) {
                // A failed call gets a long toast instead of a dialog.
                Toast.makeText(this@MainMapActivity, getString(R.string.error_connection), Toast.LENGTH_LONG).show()
            }
        })
    }

    override fun bankInfo() {
        closeDrawer()
        // Shows the card dialog with no listener, so nothing here reacts to its buttons.
        ShowDialog.Builder(this).apply {
            creditCard = true
        }.build().show()
    }

    override fun insurance() {
        closeDrawer()
        showOverlay(InsuranceFragment.newInstance(), "InsuranceFragment")
    }

    override fun rate() {
        closeDrawer()
        // Switches to page 3, the RateFragment.
        setPage(RATE_PAGE)
    }

    /**
     * After the confirm dialog (its default text asks about exiting), stops LocationService and
     * closes the screen.
     */
    override fun exit() {
        closeDrawer()
        ShowDialog.Builder(this).apply {
            titleEnable = false
            iconVisible = false
            confirmText = getString(R.string.yes)
            cancelText = getString(R.string.cancel)
            secondButtonEnable = true
            dialogListener = object : DialogListener {
                override fun onConfirmClick(extraInt: Int?, extraString: String?) {
                    // FINISH_SERVICE goes out to this package before the activity finishes; cancel
                    // does nothing.
                    sendBroadcast(Intent("FINISH_SERVICE").setPackage(packageName))
                    finish()
                }

                override fun onCancelClick() {
                }
            }
        }.build().show()
    }
}
