/*
 * Shows the details of the current service held in UserData.instance.serviceDetail as a sheet over
 * a map drawn in a WebView, and lets the driver call the customer, refresh, recenter or zoom the
 * map, and move the service to a new state. onViewCreated fills the text through setExtraInfoData,
 * registers br for "END_REFRESH" broadcasts, builds the map and wires the buttons. The refresh
 * button asks MainMapActivity to refresh and spins an icon; when the broadcast arrives, br stops
 * the spin and redraws the text and markers from UserData. onDestroyView unregisters br, and both
 * the refresh and state-change paths cast mContext to MainMapActivity.
 */
package com.ixnevio.barsun_driver.Fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixnevio.barsun_driver.Activitys.MainMapActivity
import com.ixnevio.barsun_driver.Adapters.DestinationAdapter
import com.ixnevio.barsun_driver.Extentions.gone
import com.ixnevio.barsun_driver.Extentions.visible
import com.ixnevio.barsun_driver.Interfaces.DialogListener
import com.ixnevio.barsun_driver.Map.NewMapView
import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.Utils.Const
import com.ixnevio.barsun_driver.Utils.ShowDialog
import com.ixnevio.barsun_driver.Utils.TextViewWithFont
import com.ixnevio.barsun_driver.enums.AppState
import com.ixnevio.barsun_driver.server.HttpRequest
import com.ixnevio.barsun_driver.server.IHttpCallBack
import com.ixnevio.barsun_driver.server.RequestModels.UpdateStateRequest
import com.ixnevio.barsun_driver.user_data.UserData

/**
 * A simple [Fragment] subclass.
 * Use the [DetailFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class DetailFragment : Fragment() {
    /**
     * Assigned in onAttach, so it is set before onCreateView and onViewCreated use it; the refresh
     * and state-change paths require it to be a MainMapActivity.
     */
    lateinit var mContext : Context
    lateinit var mView: View
    /**
     * Created in onViewCreated and reused by every map button and by br.
     */
    lateinit var map: NewMapView
    /**
     * Stops the spin started by the refreshClick handler, then redraws the details and markers
     * from the latest UserData.
     */
    val br = object : BroadcastReceiver() {
        override fun onReceive(c: Context, i: Intent) {
            mView.findViewById<AppCompatImageView>(R.id.refreshImage).clearAnimation()
            // The receiver lives as long as the view (onViewCreated to onDestroyView); this guard
            // keeps the text refresh to a shown page.
            if (context != null && isVisible)
                setExtraInfoData()
            map.setBaseAndDestMarkers()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_detaile, container, false)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setExtraInfoData()
        // unregister if registered
        try{
            mContext.unregisterReceiver(br)
        }catch (e: Exception){
        }
        // register
        try {
            // With RECEIVER_NOT_EXPORTED, only broadcasts sent from inside this app reach br.
            ContextCompat.registerReceiver(mContext, br, IntentFilter("END_REFRESH"), ContextCompat.RECEIVER_NOT_EXPORTED)
        } catch (e: Exception) {
        }

        val webView: WebView = mView.findViewById(R.id.webView)
        // Initialises the map before placing the base and destination markers on it.
        map = NewMapView(mContext, webView)
        map.mapInit()
        map.setBaseAndDestMarkers()
        // The spinning icon keeps turning until br clears its animation, which happens only when
        // an "END_REFRESH" broadcast arrives.
        mView.findViewById<RelativeLayout>(R.id.refreshClick).setOnClickListener {
            (mContext as MainMapActivity).refresh()
            mView.findViewById<AppCompatImageView>(R.id.refreshImage).startAnimation(
                AnimationUtils.loadAnimation(mContext,
                    R.anim.rotate_fast))
        }

        mView.findViewById<LinearLayout>(R.id.cardCall).setOnClickListener {
            // Chooses whom to call. In ASSIGNED, HEAD_TO_ORIGIN or ARRIVED_AT_ORIGIN it dials the
            // sender, preferring tel2 over tel. In any other state it dials the current
            // destination's tel if there is one, otherwise the sender. ACTION_DIAL only opens the
            // dialer with the number filled in; it does not place the call.
            if(UserData.instance.serviceStatus == AppState.ASSIGNED || UserData.instance.serviceStatus == AppState.HEAD_TO_ORIGIN || UserData.instance.serviceStatus == AppState.ARRIVED_AT_ORIGIN){
                val intent: Intent = Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:${UserData.instance.serviceDetail?.tel2 ?: UserData.instance.serviceDetail?.tel}")
                )
                mContext.startActivity(intent)
                return@setOnClickListener
            }
            if(UserData.instance.serviceDetail?.currentDestination?.tel != null){
                val intent: Intent = Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:${UserData.instance.serviceDetail?.currentDestination?.tel ?: "0210000"}")
                )
                mContext.startActivity(intent)
            }else{
                val intent: Intent = Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:${UserData.instance.serviceDetail?.tel2 ?: UserData.instance.serviceDetail?.tel}")
                )
                mContext.startActivity(intent)
            }

        }
        // Asks for confirmation first; only the confirm button sends "heading_to_origin" through
        // goToNewState, and cancel does nothing.
        mView.findViewById<LinearLayout>(R.id.cardState).setOnClickListener {
            ShowDialog.Builder(mContext)
                .setSubTitleText(mContext.getString(R.string.q_go_to_base))
                .setConfirmText(mContext.getString(R.string.yes))
                .setCancelable(true)
                .setCancelText(mContext.getString(R.string.cancel))
                .setSecondButtonEnable(true)
                .setIconVisible(false)
                .setTitleEnable(false)
                .setDialogListener(object : DialogListener {
                    override fun onConfirmClick(extraInt: Int?, extraString: String?) {
                        goToNewState("heading_to_origin")
                    }

                    override fun onCancelClick() {
                    }

                })
                .build()
                .show()
        }
        mView.findViewById<CardView>(R.id.cardMyLocation).setOnClickListener {
            map.setLocation()
            map.setMapCenter()
            map.setZoom(15)
            // Rotates by 360 minus the last bearing so the direction of travel faces up. For
            // example, a bearing of 90 gives a rotation of 270, and with no known location the
            // rotation is 360.
            map.rotate((360 -  (UserData.instance.lastLocation?.bearing ?: 0F)))
        }
        mView.findViewById<CardView>(R.id.cardZoomIn).setOnClickListener {
            map.zoomIn()
        }
        mView.findViewById<CardView>(R.id.cardZoomOut).setOnClickListener {
            map.zoomOut()
        }
        // Starts the map unrotated; it is rotated only when cardMyLocation is tapped.
        map.rotate(0F)

    }

    /**
     * use for change service state
     */
    fun goToNewState(nextState: String) {
        val request = UpdateStateRequest(
            nextState
        )
        // Sends the new state for the current service id. On success the activity removes this
        // fragment. On failure a connection toast is shown, and on error a dialog is shown.
        HttpRequest.getInstance(mContext).service.updateState(UserData.instance.serviceDetail?.id!!,
            request,
            object :IHttpCallBack<Any>{
                override fun success(obj: Any?) {
                    Log.i("goToNewState", "Success")
                    (mContext as MainMapActivity).removeDetailFragment()
                }

                override fun failed(code: String?) {
                    Log.i("goToNewState", "failed $code")
                    Toast.makeText(mContext, mContext.getString(R.string.error_connection),
                        Toast.LENGTH_LONG
                    ).show()
                }

                override fun error(message: String?) {
                    Log.i("goToNewState", "error ${message}")
                    // A null message or the literal "EMPTY" is replaced by a generic response
                    // message; any other text is shown as it is.
                    if (message == "EMPTY" || message == null){
                        showError(mContext.getString(R.string.response_connection))
                    }else{
                        showError(message)
                    }
                }

                override fun start() {
                    Log.i("goToNewState", "start")
                }

                override fun end() {
                    Log.i("goToNewState", "end")
                }
            })
    }

    /**
     * use for set service detail
     */
    private fun setExtraInfoData(){
        // With no service detail, the method returns without touching any view, so the views keep
        // their layout defaults or the values from the previous call.
        val info = UserData.instance.serviceDetail ?: return
        // The value is upper-cased first, so any casing of yes or no matches. A null value becomes
        // an empty string and takes the else label.
        mView.findViewById<TextViewWithFont>(R.id.deck).text = when((info.singleDeck?:"").toUpperCase()){
            "NO", "no"->"کفی: ندارد"
            "YES", "yes"->"کفی: دارد"
            else ->"کفی: مهم نیست"
        }

        mView.findViewById<TextViewWithFont>(R.id.txtBase).text =
            "${mContext.getString(R.string.base)} ${info.address}"

        // A new adapter is built on every call, so each refresh rebuilds the destination list from
        // info.destinations.
        mView.findViewById<RecyclerView>(R.id.destinationRecycler).adapter =
            DestinationAdapter(mView.context, info.destinations)
        mView.findViewById<RecyclerView>(R.id.destinationRecycler).layoutManager =
            LinearLayoutManager(mView.context)

        mView.findViewById<TextViewWithFont>(R.id.txtSender).text =
            "${mContext.getString(R.string.sender)} ${info.fullName}"

        mView.findViewById<TextViewWithFont>(R.id.txtType).text =
            "${mContext.getString(R.string.type)} ${info.cargoType}"

        mView.findViewById<TextViewWithFont>(R.id.sumPart1).text = "مبلغ پایه: ${Const.currencyFormat(info.cost)} ریال "
        mView.findViewById<TextViewWithFont>(R.id.sumPart2).text = "مبلغ کارگری: ${Const.currencyFormat(info.labor_cost)} ریال "
        Log.i("BuxFixPart1", "setExtraInfoData: isRainy=${info.isRainy} traffic=${info.isTraffic}")
        // Each icon is shown only when its flag is true, and tapping it shows a toast explaining a
        // temporary price increase.
        mView.findViewById<ImageView>(R.id.rainy).visibility = if (info.isRainy) View.VISIBLE else View.GONE
        mView.findViewById<ImageView>(R.id.traffic).visibility = if (info.isTraffic) View.VISIBLE else View.GONE
        mView.findViewById<ImageView>(R.id.rainy).setOnClickListener {
            Toast.makeText(mContext, "افزایش موقت قیمت به علت شرایط بارانی", Toast.LENGTH_LONG).show()
        }
        mView.findViewById<ImageView>(R.id.traffic).setOnClickListener {
            Toast.makeText(mContext, "افزایش موقت قیمت به علت شرایط ترافیکی", Toast.LENGTH_LONG).show()
        }
        // The reserve row is shown when reserve_info.reserved_for is non-empty, or otherwise when
        // reservedFor is not blank. Both branches show the same "dateStr-timeStr" text, and the
        // row is hidden only when both fields are empty.
        if(info.reserve_info?.reserved_for.isNullOrEmpty()) {
            if(!info.reservedFor.isNullOrBlank() ){
                mView.findViewById<RelativeLayout>(R.id.reserveDetail).visible()
                mView.findViewById<LinearLayout>(R.id.reserveLine).visible()
                mView.findViewById<TextViewWithFont>(R.id.txtReserve).text =
                    getString(
                        R.string.reserve_date,
                        "${info.dateStr}-${info.timeStr}"
                    )
            } else {
                mView.findViewById<RelativeLayout>(R.id.reserveDetail).gone()
                mView.findViewById<LinearLayout>(R.id.reserveLine).gone()
            }
        } else {
            mView.findViewById<RelativeLayout>(R.id.reserveDetail).visible()
            mView.findViewById<LinearLayout>(R.id.reserveLine).visible()
            mView.findViewById<TextViewWithFont>(R.id.txtReserve).text =
                getString(
                    R.string.reserve_date,
                    "${info.dateStr}-${info.timeStr}"
                )
        }

        // The insurance row and its divider are hidden when no insurance amount is given, whether
        // null, empty or blank.
        if(info.insuranceAmount.isNullOrBlank()) {
            mView.findViewById<RelativeLayout>(R.id.insuracneDetail).gone()
            mView.findViewById<LinearLayout>(R.id.insuranceLine).gone()
        } else {
            mView.findViewById<RelativeLayout>(R.id.insuracneDetail).visible()
            mView.findViewById<LinearLayout>(R.id.insuranceLine).visible()
            mView.findViewById<TextViewWithFont>(R.id.txtInsurance).text =
                "مبلغ بیمه: ${Const.currencyFormat(info.insuranceAmount)} ریال "
        }



        // Unlike cardCall, this button always dials the sender, whatever the service state.
        mView.findViewById<CardView>(R.id.callSender).setOnClickListener {
            val intent: Intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${UserData.instance.serviceDetail?.tel2 ?: UserData.instance.serviceDetail?.tel}"))
            mContext.startActivity(intent)
        }

        // consume clicks so they don't reach the views behind
        mView.findViewById<ConstraintLayout>(R.id.rootDetail).setOnClickListener {  }
        // The fare uses the same currency format and rial suffix as the base and labor amounts.
        mView.findViewById<TextViewWithFont>(R.id.txtPrice).text =
            "مبلغ کرایه: ${Const.currencyFormat(info.amount)} ریال "

    }

    /**
     * Matches the registration in onViewCreated. If the view is recreated, onViewCreated registers
     * br again.
     */
    override fun onDestroyView() {
        // unregister, so a closed sheet no longer reacts to refreshes
        try {
            mContext.unregisterReceiver(br)
        } catch (e: Exception) {
        }
        super.onDestroyView()
    }

    /**
     * Shows a cancelable dialog that carries only the message text.
     */
    private fun showError(message: String) {

        ShowDialog.Builder(mContext)
            .setSubTitleText(message)
            .setCancelable(true)
            .build()
            .show()
    }


    /**
     * Takes no arguments, because the fragment reads all of its data from UserData.instance when
     * its view is created and on each refresh.
     */
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment DetailFragment.
         */
        @JvmStatic
        fun newInstance() =
            DetailFragment()
    }
}
