/*
 * Shows a driver's services in two tabbed lists, closed and open, each with its own RecyclerView,
 * adapter and layout manager. setUserVisibleHint drives the flow. The first time the page becomes
 * visible, setupUI builds the UI and loads page 1 of closed services and then page 1 of open
 * services. Later visits, and any "REFRESH_SERVICE_LIST" broadcast once initPage is set, reload
 * those first pages. Scroll listeners fetch the next page while the current page is below the last
 * one, and per-list in-flight flags keep each list to one such request at a time. Tapping an open
 * service opens a finish dialog, and its confirmed JSON becomes a close request with a retry
 * dialog on failure.
 */
package com.ixnevio.barsun_driver.Fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.ixnevio.barsun_driver.Adapters.ServiceRecyclerAdapter
import com.ixnevio.barsun_driver.BaseClasses.BaseMainFragment
import com.ixnevio.barsun_driver.Extentions.gone
import com.ixnevio.barsun_driver.Extentions.visible
import com.ixnevio.barsun_driver.Interfaces.DialogListener
import com.ixnevio.barsun_driver.Interfaces.ServiceClickListener
import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.Utils.EndlessRecyclerOnScrollListener
import com.ixnevio.barsun_driver.Utils.ShowDialog
import com.ixnevio.barsun_driver.Utils.TextViewWithFont
import com.ixnevio.barsun_driver.server.HttpRequest
import com.ixnevio.barsun_driver.server.IHttpCallBack
import com.ixnevio.barsun_driver.server.RequestModels.CloseServiceRequest
import com.ixnevio.barsun_driver.server.RequestModels.UpdateStateRequest
import com.ixnevio.barsun_driver.server.Responses.ClosedServiceResponse
import com.ixnevio.barsun_driver.server.Responses.OpenServiceResponse
import com.ixnevio.barsun_driver.user_data.ServiceDetail
import com.ixnevio.barsun_driver.user_data.UserData
import com.google.gson.Gson

class ServicesFragment: BaseMainFragment() {
    /**
     * Both adapters are assigned only in setupUI, so refreshClosedData, refreshOpenedData and any
     * other use of them must come after setupUI has run.
     */
    lateinit var adapterClosed: ServiceRecyclerAdapter
    lateinit var adapterOpened: ServiceRecyclerAdapter
    /**
     * Tracks which tab is shown and starts true, so onCreateView paints the closed tab as
     * selected. The card click handlers act only when the tapped tab is not already the current
     * one.
     */
    var isClosedService = true
    /**
     * In-flight flags for load-more requests. Each is set before its page request is sent and
     * cleared in that request's end callback, so scroll events in between do not start a second
     * request for the same list.
     */
    var getMoreOpening = false
    var getMoreClosing = false
    /**
     * Set at the start of setupUI and never cleared. It decides whether a visibility change builds
     * the UI or only reloads, and refresh() does nothing while it is false.
     */
    var initPage = false
    /**
     * Kept as fields so each EndlessRecyclerOnScrollListener is built against the same layout
     * manager instance that its RecyclerView uses.
     */
    val layoutManagerOpened =
        androidx.recyclerview.widget.LinearLayoutManager(
            activity,
            androidx.recyclerview.widget.RecyclerView.VERTICAL,
            false
        )
    val layoutManagerClosed =
        androidx.recyclerview.widget.LinearLayoutManager(
            activity,
            androidx.recyclerview.widget.RecyclerView.VERTICAL,
            false
        )
    /**
     * Page counters start at 1. With lastPage also 1, load-more does nothing until a first-page
     * response reports a higher last page. For example, current 2 and last 5 makes the next scroll
     * request page 3.
     */
    var closedCurrentPage = 1
    var closedLastPage = 1
    var openedCurrentPage = 1
    var openedLastPage = 1
    /**
     * Holds the most recent finish dialog. Each click on an open service replaces it.
     */
    var finishDialog: FinishServiceDialogFragment? = null

    /**
     * The receiver is unregistered before it is registered, so a repeated onCreateView does not
     * leave a double registration. Both calls swallow exceptions because unregistering a receiver
     * that is not registered throws.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_services, container, false)
        if (isClosedService)
            setTab(true)

        try {
            mContext.unregisterReceiver(br)
        }catch (e:Exception){}

        try {
            mContext.registerReceiver(br, IntentFilter("REFRESH_SERVICE_LIST"))
        }catch (e:Exception){}
        return rootView
    }

    /**
     * Unregisters the refresh receiver before the view goes away, so broadcasts no longer reach
     * views of a destroyed layout.
     */
    override fun onDestroyView() {
        try {
            mContext.unregisterReceiver(br)
        }catch (e:Exception){}
        super.onDestroyView()
    }

    private fun showError(message: String?) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Runs once, when the page first becomes visible. It wires the tab cards, attaches the layout
     * managers and adapters, shows the closed list and starts the chained first-page load.
     */
    private fun setupUI() {
        initPage = true
        rootView.findViewById<CardView>(R.id.closedServiceCard).setOnClickListener {
            Log.i("serviceDebug", "CALL CLICK 1 $isClosedService")
            if (!isClosedService) {
                isClosedService = true
                // Switching tabs scrolls the newly shown list to its top, then swaps which
                // RecyclerView is visible and recolours the tab cards.
                rootView.findViewById<RecyclerView>(R.id.recyclerClosed).smoothScrollToPosition(0)
                rootView.findViewById<RecyclerView>(R.id.recyclerClosed).visible()
                rootView.findViewById<RecyclerView>(R.id.recyclerOpened).gone()
                setTab(true)
            }
        }

        rootView.findViewById<CardView>(R.id.openServiceCard).setOnClickListener {
            Log.i("serviceDebug", "CALL CLICK 2 $isClosedService")
            if (isClosedService) {
                isClosedService = false
                rootView.findViewById<RecyclerView>(R.id.recyclerOpened).smoothScrollToPosition(0)
                rootView.findViewById<RecyclerView>(R.id.recyclerOpened).visible()
                rootView.findViewById<RecyclerView>(R.id.recyclerClosed).gone()
                setTab(false)
            }
        }

        // Only the open-services adapter receives a click listener. Rows in the closed list are
        // built without one.
        adapterClosed = ServiceRecyclerAdapter(mContext, true)
        adapterOpened = ServiceRecyclerAdapter(mContext, false, object : ServiceClickListener {
            override fun onServiceClick(service: ServiceDetail) {
                onOpenServiceClicked(service)
            }
        })
        rootView.findViewById<RecyclerView>(R.id.recyclerClosed).layoutManager = layoutManagerClosed
        rootView.findViewById<RecyclerView>(R.id.recyclerOpened).layoutManager = layoutManagerOpened
        rootView.findViewById<RecyclerView>(R.id.recyclerClosed).adapter = adapterClosed
        rootView.findViewById<RecyclerView>(R.id.recyclerOpened).adapter = adapterOpened
        rootView.findViewById<RecyclerView>(R.id.recyclerClosed).visible()


        // Starts the sequence closed page 1, then open page 1, described on getClosedService.
        getClosedService()
    }

    /**
     * Always loads page 1 of closed services. On success it then loads page 1 of open services, so
     * the two first pages are fetched one after the other, never at the same time. The shared
     * progressBar is shown in start here and hidden in getOpenService's end, or here on a failure.
     */
    private fun getClosedService() {
        HttpRequest.getInstance(mContext).service.getClosedServices(1, object : IHttpCallBack<ClosedServiceResponse> {
            override fun success(response: ClosedServiceResponse?) {
                Log.i("serviceResult", "success data size=" + UserData.getInstance().closedServices?.data?.size)
                // Missing page info falls back to 1. This resets both counters, which also stops
                // load-more until a response reports more pages.
                closedCurrentPage = response?.serviceResult?.currentPage?:1
                closedLastPage = response?.serviceResult?.lastPage?:1
                refreshClosedData()
                // The open-services request is sent only after closed services succeed. A failed
                // or error result for closed services skips it.
                getOpenService()
            }

            override fun failed(message: String?) {
                Log.i("serviceResult", "failed =$message")
                rootView.findViewById<ProgressBar>(R.id.progressBar).gone()
                showError(mContext.getString(R.string.error_connection))
            }

            override fun error(message: String?) {
                Log.i("serviceResult", "error =$message")
                rootView.findViewById<ProgressBar>(R.id.progressBar).gone()
                // A null message or the literal "EMPTY" is replaced by a generic response-error
                // string. Any other message is shown as given.
                if (message == null || message == "EMPTY")
                    showError(mContext.getString(R.string.response_connection))
                else
                    showError(message)
            }

            override fun start() {
                Log.i("serviceResult", "start")
                rootView.findViewById<ProgressBar>(R.id.progressBar).visible()
            }

            // The shared progressBar stays visible on success, because getOpenService's end
            // callback hides it.
            override fun end() {
                Log.i("serviceResult", "end")
            }
        })
    }

    /**
     * Loads one more page of closed services, but only if no closed load-more request is already
     * in flight. Unlike the first-page load, it updates only the current page and leaves
     * closedLastPage as it was.
     */
    private fun getClosedServiceByPage(currentPage: Int) {
        Log.i("laodMoreDebug", "getOpenServiceByPage Called for page=$currentPage getMoreClosing=$getMoreClosing")
        if (!getMoreClosing) {
            getMoreClosing = true
            HttpRequest.getInstance(mContext).service.getClosedServices(currentPage, object : IHttpCallBack<ClosedServiceResponse> {
                override fun success(response: ClosedServiceResponse?) {
                    Log.i("serviceResult", "success :LoadMore data size=" + UserData.getInstance().closedServices?.data?.size)
                    // If the response has no serviceResult, or no current page inside it,
                    // closedCurrentPage keeps its previous value.
                    response?.let {
                        if (it.serviceResult != null)
                            closedCurrentPage = it.serviceResult?.currentPage?:closedCurrentPage
                    }
                    refreshClosedData()
                }

                override fun failed(message: String?) {
                    Log.i("serviceResult", "failed LoadMore=$message")
                    showError(mContext.getString(R.string.error_connection))
                }

                override fun error(message: String?) {
                    Log.i("serviceResult", "error LoadMore=$message")
                    if (message == null || message == "EMPTY")
                        showError(mContext.getString(R.string.response_connection))
                    else
                        showError(message)
                }

                override fun start() {
                    Log.i("serviceResult", "start LoadMore")
                    rootView.findViewById<ProgressBar>(R.id.progressBarLoadMore).visible()
                }

                override fun end() {
                    // The flag is cleared only here. The next closed page can be requested only
                    // after the end callback has been reported.
                    getMoreClosing = false
                    rootView.findViewById<ProgressBar>(R.id.progressBarLoadMore).gone()
                    Log.i("serviceResult", "end LoadMore")
                }
            })
        }
    }

    /**
     * Loads one more page of open services, guarded by getMoreOpening in the same way the closed
     * list is guarded by getMoreClosing.
     */
    private fun getOpenServiceByPage(currentPage: Int) {
        Log.i("laodMoreDebug", "getOpenServiceByPage Called for page=$currentPage getMoreOpening=$getMoreOpening")
        if (!getMoreOpening) {
            getMoreOpening = true
            HttpRequest.getInstance(mContext).service.getOpenServices(currentPage, object : IHttpCallBack<OpenServiceResponse> {
                override fun success(data: OpenServiceResponse?) {
                    Log.i("serviceResult", "success LoadMore data size=" + UserData.getInstance().closedServices?.data?.size)
                    // Here a missing page value resets the counter to 1 instead of keeping the
                    // previous page. A response without page info therefore makes the next scroll
                    // ask for page 2 again.
                    openedCurrentPage = data?.serviceResult?.currentPage ?: 1
                    refreshOpenedData()
                }

                override fun failed(message: String?) {
                    showError(mContext.getString(R.string.error_connection))
                }

                override fun error(message: String?) {
                    if (message == null || message == "EMPTY")
                        showError(mContext.getString(R.string.response_connection))
                    else
                        showError(message)
                }

                override fun start() {
                    rootView.findViewById<ProgressBar>(R.id.progressBarLoadMore).visible()
                    Log.i("serviceResult", "start LoadMore")
                }

                override fun end() {
                    Log.i("serviceResult", "end LoadMore")
                    getMoreOpening = false
                    rootView.findViewById<ProgressBar>(R.id.progressBarLoadMore).gone()
                }
            })
        }
    }

    /**
     * Loads page 1 of open services and stores both the current page and the last page. It is
     * called only from getClosedService's success callback.
     */
    private fun getOpenService() {
        HttpRequest.getInstance(mContext).service.getOpenServices(1, object : IHttpCallBack<OpenServiceResponse> {
            override fun success(response: OpenServiceResponse?) {
                Log.i("serviceResult", "success data size=" + UserData.getInstance().closedServices?.data?.size)
                openedCurrentPage = response?.serviceResult?.currentPage ?: 1
                openedLastPage = response?.serviceResult?.lastPage?:1
                refreshOpenedData()
            }

            override fun failed(message: String?) {
                showError(mContext.getString(R.string.error_connection))
            }

            override fun error(message: String?) {
                if (message == null || message == "EMPTY")
                    showError(mContext.getString(R.string.response_connection))
                else
                    showError(message)
            }

            override fun start() {
                Log.i("serviceResult", "start")
            }

            override fun end() {
                Log.i("serviceResult", "end")
                // Hides the shared progressBar that getClosedService's start callback showed,
                // ending the chained first-page load.
                rootView.findViewById<ProgressBar>(R.id.progressBar).gone()
            }
        })
    }

    /**
     * Reads the list from UserData rather than from the response. The !! throws if closedServices
     * or its data is null. Every call in this document uses the default scrollUp of false.
     */
    private fun refreshClosedData(scrollUp: Boolean = false) {

        // The adapter is always handed the current list, so an empty one clears the old rows.
        adapterClosed.setReportData(UserData.getInstance().closedServices?.data!!)
        if (UserData.getInstance().closedServices?.data!!.size == 0)
            // noMessage is shared by both lists, so whichever refresh runs last decides whether it
            // shows. In the chained load, the open-services refresh runs after the closed one.
            rootView.findViewById<TextViewWithFont>(R.id.noMessage).visible()
        else {
            rootView.findViewById<TextViewWithFont>(R.id.noMessage).gone()
            if (scrollUp)
                rootView.findViewById<RecyclerView>(R.id.recyclerClosed).smoothScrollToPosition(0)
        }
    }

    /**
     * Colours the selected tab card white with primary-colour text and the other card primary with
     * white text. true selects the closed tab and false selects the open tab.
     */
    fun setTab(isClose: Boolean) {
        if (isClose) {
            rootView.findViewById<CardView>(R.id.closedServiceCard)
                .setCardBackgroundColor(mContext.resources.getColor(R.color.color_white))
            rootView.findViewById<TextViewWithFont>(R.id.closedServiceTxt)
                    .setTextColor(mContext.resources.getColor(R.color.PColor))
            rootView.findViewById<TextViewWithFont>(R.id.openServiceTxt)
                    .setTextColor(mContext.resources.getColor(R.color.color_white))

            rootView.findViewById<CardView>(R.id.openServiceCard)
                    .setCardBackgroundColor(mContext.resources.getColor(R.color.PColor))

        } else {
            rootView.findViewById<CardView>(R.id.closedServiceCard)
                    .setCardBackgroundColor(mContext.resources.getColor(R.color.PColor))
            rootView.findViewById<CardView>(R.id.openServiceCard)
                    .setCardBackgroundColor(mContext.resources.getColor(R.color.color_white))

            rootView.findViewById<TextViewWithFont>(R.id.closedServiceTxt)
                    .setTextColor(mContext.resources.getColor(R.color.color_white))
            rootView.findViewById<TextViewWithFont>(R.id.openServiceTxt)
                    .setTextColor(mContext.resources.getColor(R.color.PColor))
        }
    }

    /**
     * Mirrors refreshClosedData for open services and has the same null requirement on
     * openServices and its data.
     */
    private fun refreshOpenedData(scrollUp: Boolean = false) {
        adapterOpened.setReportData(UserData.getInstance().openServices?.data!!)
        if (UserData.getInstance().openServices?.data!!.size == 0)
            rootView.findViewById<TextViewWithFont>(R.id.noMessage).visible()
        else {
            rootView.findViewById<TextViewWithFont>(R.id.noMessage).gone()
            if (scrollUp)
                rootView.findViewById<RecyclerView>(R.id.recyclerOpened).smoothScrollToPosition(0)
        }
    }

    /**
     * Created along with the fragment and registered in onCreateView. Any matching broadcast leads
     * to refresh().
     */
    val br = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            refresh()
        }
    }

    /**
     * Reloads the first pages only after setupUI has run. Before that, the adapters and listeners
     * do not exist yet.
     */
    fun refresh() {
        if (initPage)
            getClosedService()
    }
    /**
     * Acts only when the page becomes visible. The first time it builds the UI, and on later
     * visits it reloads the first pages. In both cases it then reattaches the endless-scroll
     * listeners.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {

        if (isVisibleToUser) {


            if (!initPage)
                setupUI()
            else
                getClosedService()

            // Existing scroll listeners are cleared first, so repeated visibility changes do not
            // stack several listeners on one list, each able to request pages.
            rootView.findViewById<RecyclerView>(R.id.recyclerClosed).clearOnScrollListeners()
            rootView.findViewById<RecyclerView>(R.id.recyclerOpened).clearOnScrollListeners()
            rootView.findViewById<RecyclerView>(R.id.recyclerClosed).addOnScrollListener(object : EndlessRecyclerOnScrollListener(layoutManagerClosed, 3) {
                override fun onLoadMore() {
                    Log.i(
                        "laodMoreDebug",
                        "load More called Closed : closedCurrentPage=$closedCurrentPage  closedLastPage=$closedLastPage"
                    )
                    // A next page is requested only while pages remain. For example, at
                    // closedCurrentPage 4 and closedLastPage 4 nothing is requested.
                    if (closedCurrentPage < closedLastPage)
                        getClosedServiceByPage(closedCurrentPage + 1)

                }
            })


            rootView.findViewById<RecyclerView>(R.id.recyclerOpened).addOnScrollListener(object : EndlessRecyclerOnScrollListener(layoutManagerOpened, 3) {
                override fun onLoadMore() {
                    Log.i("laodMoreDebug", " Load More called Opened openedCurrentPage=$openedCurrentPage openedLastPage=$openedLastPage")
                    if (openedCurrentPage < openedLastPage)
                        getOpenServiceByPage(openedCurrentPage + 1)
                }
            })
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * Opens a FinishServiceDialogFragment for the tapped open service, shown through the child
     * fragment manager. Confirming it closes the service, and cancelling does nothing.
     */
    fun onOpenServiceClicked(service: ServiceDetail) {
        Log.e("LowSpeenTag", "onOpenServiceClicked CALLED STEP 1")
        finishDialog = FinishServiceDialogFragment.newInstance(service, null, object : DialogListener {
            override fun onConfirmClick(extraInt: Int?, extraString: String?) {
                // The dialog returns its result as a JSON string in extraString. Gson parses it
                // into an UpdateStateRequest, whose amount and labor_cost are then sent by
                // closeService.
                val request = Gson().fromJson(extraString, UpdateStateRequest::class.java)
                closeService(service.id.toString(), request)
            }

            override fun onCancelClick() {

            }
        })
        Log.e("LowSpeenTag", "onOpenServiceClicked CALLED STEP 2")
        finishDialog?.show(childFragmentManager, "FinishServiceDialogFragment")
        Log.e("LowSpeenTag", "onOpenServiceClicked CALLED STEP 3")

    }

    /**
     * Does nothing when serviceId is null. Otherwise serviceId goes through toInt, so it must be a
     * decimal integer string, and only amount and labor_cost are copied into the close request.
     */
    private fun closeService(serviceId: String?, updateStateRequest: UpdateStateRequest) {
        Log.i("updateStateDebug", "serviceId=$serviceId amount=" + updateStateRequest.amount + " labor_cost= " + updateStateRequest.labor_cost)
        if (serviceId != null) {
            var request = CloseServiceRequest(updateStateRequest.amount, updateStateRequest.labor_cost)
            HttpRequest.getInstance(mContext).service.closeService(serviceId.toInt(), request, object : IHttpCallBack<Any> {
                override fun success(o: Any?) {
                    Log.i("updateStateDebug", " SUCCESS ")
                    // Success shows only a fixed toast. The lists are not reloaded here, so they
                    // update only on a later refresh.
                    Toast.makeText(mContext, "درخواست شما ثبت شد!", Toast.LENGTH_LONG).show()
                }

                override fun failed(message: String?) {
                    Log.i("updateStateDebug", " failed = $message ")
                    // On a connection failure, a cancelable dialog offers a retry that calls
                    // closeService again with the same id and request. Each failed retry can open
                    // another dialog.
                    ShowDialog.Builder(mContext).apply {
                        setSubTitleText(mContext.getString(R.string.error_connection))
                        setConfirmText("تلاش مجدد")
                        setCancelable(true)

                        setDialogListener(object : DialogListener {
                            override fun onConfirmClick(extraInt: Int?, extraString: String?) {
                                closeService(serviceId, updateStateRequest)
                            }

                            override fun onCancelClick() {

                            }
                        })
                    }.build().show()

                }

                override fun error(message: String?) {
                    Log.i("updateStateDebug", " error =$message")
                    // Uses the same null or "EMPTY" mapping as the list loaders, but shows the
                    // message in a retry dialog instead of a toast.
                    val msg = if (message == null || message == "EMPTY")
                        mContext.getString(R.string.response_connection)
                    else
                        message
                    ShowDialog.Builder(mContext).apply {
                        setSubTitleText(msg)
                        setConfirmText("تلاش مجدد")
                        setCancelable(true)
                        setDialogListener(object : DialogListener {
                            override fun onConfirmClick(extraInt: Int?, extraString: String?) {
                                closeService(serviceId, updateStateRequest)
                            }

                            override fun onCancelClick() {}
                        })
                    }.build().show()
                }

                override fun start() {
                    Log.i("updateStateDebug", " start ")
                }

                override fun end() {
                    Log.i("updateStateDebug", " end ")
                }
            })
        }
    }

    /**
     * Builds the fragment with no arguments. All its state starts from the field defaults above.
     */
    companion object {
        @JvmStatic
        fun newInstance(): ServicesFragment {
            return ServicesFragment()
        }
    }
}
