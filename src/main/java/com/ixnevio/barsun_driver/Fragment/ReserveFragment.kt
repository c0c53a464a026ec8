/*
 * Shows the driver's reserved services in a list and lets one be activated after a confirmation
 * dialog. The list is fetched from the server when the view is created and again each time the
 * fragment becomes visible; on success the rows come from the shared UserData reservedServices
 * list, not from the callback's response. Confirming a row calls activeReserve with its id, which
 * on success broadcasts a refresh intent and switches the hosting MainMapActivity to its map page.
 * Both requests show progressBar in start and hide it in end, and report problems as long toasts.
 */
package com.ixnevio.barsun_driver.Fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixnevio.barsun_driver.Activitys.MainMapActivity
import com.ixnevio.barsun_driver.Adapters.AdapterRecyclerReserved
import com.ixnevio.barsun_driver.BaseClasses.BaseMainFragment
import com.ixnevio.barsun_driver.Extentions.gone
import com.ixnevio.barsun_driver.Extentions.visible
import com.ixnevio.barsun_driver.Interfaces.DialogListener
import com.ixnevio.barsun_driver.Interfaces.ReservedServiceClick
import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.Utils.ShowDialog
import com.ixnevio.barsun_driver.server.HttpRequest
import com.ixnevio.barsun_driver.server.IHttpCallBack
import com.ixnevio.barsun_driver.user_data.ReservedServiceDetail
import com.ixnevio.barsun_driver.user_data.UserData

import kotlinx.android.synthetic.main.fragment_reserve.view.*

class ReserveFragment : BaseMainFragment() {
    // Assigned in setupRecycler, which onCreateView runs before any request is sent.
    lateinit var layoutManager: LinearLayoutManager
    // Must be built before setRecyclerData runs, because that method hands data to it;
    // setupRecycler ensures this by running first in onCreateView.
    lateinit var adapter: AdapterRecyclerReserved

    companion object {
        @JvmStatic
        fun newInstance(): ReserveFragment {
            return ReserveFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        // rootView must be set first because setupRecycler and getReservedData both reach views
        // through it.
        rootView = inflater.inflate(R.layout.fragment_reserve, container, false)
        setupRecycler()
        getReservedData()
        return rootView
    }

    // Refetches whenever the fragment becomes visible, so the list is requested again even though
    // onCreateView has already loaded it.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            getReservedData()
        }
    }

    // Only the callbacks touch the views, so rootView must already be inflated when this runs.
    private fun getReservedData(){
        HttpRequest.getInstance(mContext).service.getReservedServices(object : IHttpCallBack<Any> {
            override fun start() {
                Log.i("ReservedServiceResponse", "start")
                rootView.progressBar.visible()
            }

            override fun error(error: String?) {
                Log.i("ReservedServiceResponse", "error ${error.toString()}")

                // A null error or the literal "EMPTY" is replaced by the generic
                // response_connection text; any other server message is shown as it is.
                if (error == null || error== "EMPTY") {
                    this@ReserveFragment.showError(mContext.getString(R.string.response_connection))
                } else {
                    this@ReserveFragment.showError(error)
                }
            }

            // The response argument is ignored; setRecyclerData reads the list from UserData
            // instead.
            override fun success(response: Any?) {
                Log.i("ReservedServiceResponse", "success")
                setRecyclerData()
            }

            override fun end() {
                rootView.progressBar.gone()
            }

            // Always shows the fixed error_connection text and drops the message, unlike
            // activeReserve's failed, which shows the message when it is non-null.
            override fun failed(error: String?) {
                Log.i("ReservedServiceResponse", "failed ${error}")
                this@ReserveFragment.showError(mContext.getString(R.string.error_connection))
            }
        })
    }

    // Called from the confirmation dialog's confirm button with the id of the chosen row.
    fun activeReserve(id: Int) {

        HttpRequest.getInstance(mContext).service.activeReserve(
            id,
            object : IHttpCallBack<Any> {
                override fun start() {
                    rootView.progressBar.visible()
                }

                override fun error(error: String?) {
                    Log.i("activeReserve", " error ${error}")
                    if (error == null || error == "EMPTY")
                        this@ReserveFragment.showError(mContext.getString(R.string.response_connection))
                    else this@ReserveFragment.showError(error)

                }

                override fun success(response: Any?) {
                    Log.i("activeReserve", "success")
                    // Sends an intent with action "REFRESH_FCM" and no extras; the cast on the
                    // next line needs the fragment to be hosted by MainMapActivity, or it throws
                    // ClassCastException.
                    mContext.sendBroadcast(Intent("REFRESH_FCM"))
                    (mContext as MainMapActivity).setPage(MainMapActivity.MAP_PAGE)
                }

                override fun end() {
                    rootView.progressBar.gone()
                }

                override fun failed(error: String?) {
                    Log.i("activeReserve", " failed ${error}")
                    this@ReserveFragment.showError(error ?: getString(R.string.error_connection))
                }
            })
    }

    //recyclerView
    private fun setupRecycler() {

        // Each row's click goes through this listener, so activation always passes through the
        // confirmation dialog first.
        adapter = AdapterRecyclerReserved(mContext, object : ReservedServiceClick {
            override fun activeReserve(service: ReservedServiceDetail) {

                ShowDialog.Builder(mContext).apply {
                    setSubTitleText("آیا از فعال کردن سرویس رزرو مطمین هستید؟")
                    setConfirmText(mContext.getString(R.string.yes))
                    setCancelable(true)
                    setCancelText(mContext.getString(R.string.cancel))
                    setSecondButtonEnable(true)
                    setIconVisible(false)
                    setTitleEnable(false)
                    setDialogListener(object : DialogListener {
                        override fun onConfirmClick(extraInt: Int?, extraString: String?) {
                            // If the row has no id, confirming does nothing and no request is
                            // sent.
                            service.id?.let {
                                activeReserve(it)
                            }
                        }

                        // Cancel takes no action here.
                        override fun onCancelClick() {
                        }
                    })
                }.build().show()
            }
        })
        // Vertical and not reversed, so rows appear in the same order as reservedServices.
        layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        rootView.recyclerReserved.adapter = adapter
        rootView.recyclerReserved.layoutManager = layoutManager
    }

    private fun setRecyclerData() {
        // With an empty list only the visibility changes and the adapter is not updated, so any
        // earlier rows stay in it while the list is hidden.
        if (UserData.getInstance().reservedServices.size == 0) {
            rootView.noMessage.visible()
            rootView.recyclerReserved.gone()
        } else {
            adapter.setData(UserData.getInstance().reservedServices)
            rootView.noMessage.gone()
            rootView.recyclerReserved.visible()
        }
    }

    // Long toast, used for both error and failed callbacks.
    private fun showError(error: String) {
        Toast.makeText(mContext, error, Toast.LENGTH_LONG).show()

    }


}
