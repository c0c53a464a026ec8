/*
 * Lets the driver move one destination of the current service by panning a map and pressing a
 * button. destinationIndex picks which entry of UserData's serviceDetail.destinations is edited.
 * The map opens centred on that entry's stored location. The button asks NewMapView for its
 * centre, and the result comes back through onCenterLocation because this fragment was passed to
 * NewMapView as its ChangeDestListener. onCenterLocation sends the new point to the server; on
 * success it writes the point into UserData and calls MainMapActivity.finishChangeDest.
 */
package com.ixnevio.barsun_driver.Fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.ixnevio.barsun_driver.Activitys.MainMapActivity
import com.ixnevio.barsun_driver.BaseClasses.BaseMainFragment
import com.ixnevio.barsun_driver.Extentions.gone
import com.ixnevio.barsun_driver.Extentions.visible
import com.ixnevio.barsun_driver.Interfaces.ChangeDestListener
import com.ixnevio.barsun_driver.Map.NewMapView
import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.Utils.ShowDialog
import com.ixnevio.barsun_driver.mapSdk.LatLng
import com.ixnevio.barsun_driver.server.HttpRequest
import com.ixnevio.barsun_driver.server.IHttpCallBack
import com.ixnevio.barsun_driver.server.RequestModels.ChangeDestinationRequest
import com.ixnevio.barsun_driver.user_data.UserData

import kotlinx.android.synthetic.main.fragment_select_destination.view.*

class SelectDestination : BaseMainFragment(), ChangeDestListener {
    // Used as an index into destinations; get throws if it is out of range while the list is
    // non-null.
    var destinationIndex = 0

    companion object {
        @JvmStatic
        fun newInstance(index: Int): SelectDestination {
            val fragment = SelectDestination()
            fragment.destinationIndex = index
            return fragment
        }
    }

    lateinit var map: NewMapView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(
            R.layout.fragment_select_destination, container, false)
        map = NewMapView(mContext, root.web, this)
        // The stored location is read as a list with latitude at index 0 and longitude at index 1;
        // a missing service, destination or location gives 0.0 for that value, e.g. no
        // serviceDetail centres the map at (0.0, 0.0).
        map.mapInit(false,
            LatLng( UserData.getInstance().serviceDetail?.destinations?.get(destinationIndex)?.location?.get(0) ?: 0.0, UserData.getInstance()?.serviceDetail?.destinations?.get(destinationIndex)?.location?.get(1) ?: 0.0)
        )

        root.changeDest.setOnClickListener {
            // Returns nothing here; the centre arrives later in onCenterLocation.
            map.getMapCenterLocation()
        }

        // rootView is used by the request callbacks to show and hide destLoading.
        rootView = root
        return rootView
    }


    override fun onDestroy() {
        super.onDestroy()

    }

    private fun showError(error: String) {
        ShowDialog.Builder(mContext).apply {
            setSubTitleText(error)
            setCancelable(true)
        }.build().show()
    }

    override fun onCenterLocation(lat: Double, lng: Double) {

        Log.i("changeDestination", "lat= " + lat + " long=" + lng)

        // Missing service or destination ids fall back to 0 and are sent as they are.
        HttpRequest.getInstance(mContext).service.changeDestination(
            ChangeDestinationRequest(lat,lng),
            UserData.getInstance().serviceDetail?.id ?: 0,
            UserData.getInstance()?.serviceDetail?.destinations?.get(destinationIndex)?.id?:0,
            object : IHttpCallBack<Any> {
                override fun start() {
                    Log.i("changeDestination", "START ")
                    rootView.destLoading.visible()
                }

                override fun error(error: String?) {

                    Log.i("changeDestination", "error = $error ")
                    // Only a null or "EMPTY" error is shown in a dialog here; any other message
                    // goes to finishChangeDest for the activity to handle.
                    if (error == null || error == "EMPTY") {
                        this@SelectDestination.showError(mContext.getString(R.string.response_connection))
                    } else {
                        (mContext as MainMapActivity).finishChangeDest(error)
                    }
                }

                override fun success(response: Any?) {

                    // Writes the list in the same [lat, lng] order that onCreateView reads, so
                    // reopening this screen centres on the new point.
                    UserData.getInstance()?.serviceDetail?.destinations?.get(destinationIndex)?.location = listOf(lat,lng)
                    (mContext as MainMapActivity).finishChangeDest()

                }

                override fun end() {
                    Log.i("changeDestination", "end ")
                    rootView.destLoading.gone()
                }

                override fun failed(error: String?) {

                    Log.i("changeDestination", "failed = $error ")
                    // The failure message is only logged; the toast always shows the fixed
                    // error_connection text.
                    Toast.makeText(mContext, mContext.getString(R.string.error_connection), Toast.LENGTH_LONG).show()

                }
            })
    }

}
