/*
 * Runs the driver's main map screen. It inflates the layout, builds a NewMapView over the layout's
 * web view, and redraws panels, markers and buttons from the UserData singleton. In UserData,
 * serviceStatus moves through AppState from NONE via ASSIGNED, heading to and arriving at the
 * origin, to heading to and arriving at each destination. Taps on the state card open yes/cancel
 * dialogs whose listeners and HttpRequest callbacks receive this fragment and can call its
 * internal methods. A broadcast receiver, registered only while the view exists, is also given
 * this fragment. Events saved in SharedPreference while no view existed are replayed, one per view
 * creation, in onCreateView.
 */
package com.ixnevio.barsun_driver.Fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.ixnevio.barsun_driver.Activitys.MainMapActivity
import com.ixnevio.barsun_driver.BaseClasses.BaseMainFragment
import com.ixnevio.barsun_driver.Extentions.gone
import com.ixnevio.barsun_driver.Extentions.visible
import com.ixnevio.barsun_driver.Interfaces.DrawerListener
import com.ixnevio.barsun_driver.Map.NewMapView
import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.Utils.Const
import com.ixnevio.barsun_driver.Utils.FilePath
import com.ixnevio.barsun_driver.Utils.ServerDialog
import com.ixnevio.barsun_driver.Utils.SharedPreference
import com.ixnevio.barsun_driver.Utils.ShowDialog
import com.ixnevio.barsun_driver.Utils.TextViewWithFont
import com.ixnevio.barsun_driver.enums.AppState
import com.ixnevio.barsun_driver.server.HttpRequest
import com.ixnevio.barsun_driver.server.RequestModels.UpdateStateRequest
import com.ixnevio.barsun_driver.user_data.UserData
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_new_map.view.*

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Calendar

import saman.zamani.persiandate.PersianDate
import saman.zamani.persiandate.PersianDateFormat

/**
 * Many methods cast mContext to Activity, MainMapActivity or DrawerListener, so the host must be
 * all three or those calls throw ClassCastException. rootView is assigned in onCreateView and
 * every UI method reads views through it, so none may run before that.
 */
class NewMapFragment : BaseMainFragment() {

    companion object {
        /**
         * Takes no arguments and sets no Bundle; the fragment reads everything it shows from
         * UserData and SharedPreference.
         */
        @JvmStatic
        fun newInstance() = NewMapFragment()

        const val UPLOAD_IMAGE = "UPLOAD_IMAGE"
        /**
         * A fixed JSON dialog setup with a RESTART action, colors, button, title and subtitle
         * styling, and a sound mode with a repeating ring alarm; as a compile-time constant it can
         * be read without an instance.
         */
        const val configJson: String =
            "{\"action\":\"RESTART\",\"animated\":true,\"backgroundColor\":\"#ffff51\",\"buttonText\":\"تایید\",\"buttonTextColor\":\"#000051\",\"buttonTextGravity\":\"CENTER\",\"buttonTextSize\":\"NORMAL\",\"cancelable\":true,\"dialogType\":\"NORMAL\",\"iconImage\":\"\",\"showIcon\":false,\"soundMode\":{\"alarmType\":\"RING\",\"repeatable\":true,\"withAlarm\":true},\"subTitle\":\"نرم افزار را به روز رسانی کنید!\",\"subTitleColor\":\"#FFFFFF\",\"subTitleGravity\":\"CENTER\",\"subTitleSize\":\"SMALL\",\"title\":\"پیام مدیر\",\"titleColor\":\"#FFFFFF\",\"titleGravity\":\"LEFT\",\"titleSize\":\"MEDIUM\"}"
    }

    /**
     * Countdown for the first reserved service. StartTimer replaces it and stopTimer cancels it,
     * so at most one runs from this fragment.
     */
    var reserveTimer: CountDownTimer? = null
    /**
     * Remaining reserve time as hours and zero-padded minutes; written by
     * calculateEllapsedStringTime and read by updateReserveText.
     */
    var ellapsedStringTime: String = ""
    /**
     * While true, the queue and availability buttons show a wait toast instead of opening dialogs;
     * startWaintingTimer sets it and clears it 5000 ms later.
     */
    var isRequestLimited = false
    /**
     * Assigned in setupMap. updateState, showDeprivedService and the map buttons all use it, so
     * setupMap must run first or lateinit access throws.
     */
    lateinit var map: NewMapView
    val handler = Handler()
    var bottomSheetOpen = false
    /**
     * Created once with the fragment, so the same receiver instance is reused when the view is
     * recreated; setupEvents registers it and onDestroyView unregisters it.
     */
    private val eventListener: NewMapEventReceiver = NewMapEventReceiver(this)
    /**
     * Kept so onActivityResult can call update() on the open finish dialog after a photo path is
     * saved; null until the state card opens it at the last destination.
     */
    var finishDialog: FinishServiceDialogFragment? = null

    private fun setupEvents() {
        // RECEIVER_NOT_EXPORTED limits these actions to broadcasts sent from this app. The
        // receiver is unregistered in onDestroyView, so register and unregister must stay paired
        // one to one.
        ContextCompat.registerReceiver(
            mContext,
            eventListener, IntentFilter(
                "CONNECT_EVENT"
            ).apply {
                addAction("DISCONNECT_EVENT")
                addAction("AVAILABLE_EVENT")
                addAction("NEW_SERVICE_EVENT")
                addAction("NEW_RESERVE_SERVICE_EVENT")
                addAction("ALARM_EVENT")
                addAction("CANCEL_EVENT")
                addAction("CANCEL_RESERVE_EVENT")
                addAction("DEPRIVED_EVENT")
                addAction("MESSAGE_DIALOG_EVENT")
                addAction("UPDATE_STATE")
                addAction("FINISHED_EVENT")
                addAction("REFRESH_DATA")
                addAction("REFRESH_DELAY")
                addAction("UPDATE_LOCATION")
                addAction("BALANCE_EVENT")
                addAction("UPDATE_UI_EVENT")
                addAction("UPDATE_DEST")
            },
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        rootView.findViewById<CardView>(R.id.cardZoomIn).setOnClickListener{
            map.zoomIn()
        }
        rootView.findViewById<CardView>(R.id.cardZoomOut).setOnClickListener{
            map.zoomOut()
        }
        // Rotates the map by 360 minus the last bearing, so bearing 90 gives 270. With no known
        // location the bearing counts as 0 and the turn is 360. The map then centers and zooms to
        // 17.
        rootView.findViewById<CardView>(R.id.cardMyLocation).setOnClickListener{
            map.setLocation()
            map.rotate(360f - (UserData.getInstance().lastLocation?.bearing ?: 0f))
            map.setMapCenter()
            map.setZoom(17)
        }

    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        // Unregistered before super so the receiver cannot call into the fragment after its view
        // is gone; the next onCreateView registers it again.
        mContext.unregisterReceiver(eventListener)
        super.onDestroyView()
    }

    /**
     * Colors the connection badge from the last network state saved in SharedPreference, not from
     * a live check, so it shows whatever was written there last.
     */
    internal fun updateSocketCondition() {
        if (!SharedPreference.getLastNetworkState(mContext)) {
            rootView.findViewById<LinearLayout>(R.id.socketConnectionLayout)
                .setBackgroundResource(R.drawable.background_switch_diselected)
            rootView.findViewById<TextViewWithFont>(R.id.txtSocketConnection).text =
                mContext.getString(R.string.disConnect)
        } else {
            rootView.findViewById<LinearLayout>(R.id.socketConnectionLayout)
                .setBackgroundResource(R.drawable.background_switch_selected)
            rootView.findViewById<TextViewWithFont>(R.id.txtSocketConnection).text =
                mContext.getString(R.string.connect)
        }
    }

    /**
     * Wraps the layout's web view in a NewMapView and runs mapInit at once; touches on mapItems go
     * to a separate TouchLogListener.
     */
    private fun setupMap() {
        map = NewMapView(mContext, rootView.web).apply {
            mapInit()
        }
        rootView.mapItems.setOnTouchListener(TouchLogListener())
    }

    /**
     * Each run only schedules the next one 3000 ms later on handler, so once started it keeps
     * repeating on that handler's looper.
     */
    private fun loop() {
        handler.postDelayed({
            loop()
        }, 3000)
    }

    /**
     * Order matters here. readyForService is seeded from the driver's available flag, false with
     * no driver, before updateServiceCondition reads it. setupMap must come before updateState,
     * which clears and draws on map.
     */
    private fun setupUI() {
        setCredit()
        updateSocketCondition()
        UserData.getInstance().readyForService = UserData.getInstance().driver?.available ?: false
        setupMap()
        Log.i("POSIBILITY_BUG", "POSIBLE 7")
        updateState()
        updateServiceCondition()
    }

    /**
     * Shows the balance with the rial label and picks the badge by sign. A positive balance gets
     * the selected background and a negative one the deselected. Zero, or a missing driver read as
     * 0, gets the neutral one.
     */
    internal fun setCredit() {
        val credit = UserData.getInstance().driver?.balance ?: 0
        rootView.creditTxt.text =
            Const.currencyFormat(credit) + "  " + mContext.resources.getString(R.string.rial)

        if (credit > 0) {
            rootView.creditLayout.setBackgroundResource(R.drawable.background_switch_selected)
        } else if (credit < 0) {
            rootView.creditLayout.setBackgroundResource(R.drawable.background_switch_diselected)
        } else {
            rootView.creditLayout.setBackgroundResource(R.drawable.background_switch)
        }
    }

    internal fun showCancelReservedService(cancel: Boolean = false, finish: Boolean = false) {
        // The isFinishing check keeps the dialog off a closing activity; after showing it the host
        // is asked to turn the screen on.
        if (!(mContext as Activity).isFinishing) {
            ShowDialog.Builder(mContext).apply {
                subTitleText = "سرویس رزور شما لغو شد."
                dialogListener = CancelReservedServiceDialogListener()
            }.build().show()
            (mContext as MainMapActivity).turnOnSCreen()
        }
    }

    /**
     * A null message falls back to a fixed default text. Like the other show methods, it does
     * nothing while the host activity is finishing.
     */
    internal fun showMessageDialog(message: String?) {
        if (!(mContext as Activity).isFinishing) {
            ShowDialog.Builder(mContext).apply {
                subTitleText = message ?: "سرویس شما از طرف مرکز به روزرسانی شد"
                dialogListener = MessageDialogListener()
            }.build().show()
            (mContext as MainMapActivity).turnOnSCreen()
        }
    }

    /**
     * Three outcomes, with cancel checked before finish. cancel shows the cancel text and cannot
     * be dismissed. finish shows the finish text and keeps the builder's default cancelable value.
     * Anything else shows the deprived text and cannot be dismissed. The host's deprived() runs
     * first, and all markers and routes are cleared after the dialog.
     */
    internal fun showDeprivedService(cancel: Boolean = false, finish: Boolean = false) {
        if (!(mContext as Activity).isFinishing) {
            (mContext as MainMapActivity).deprived()
            ShowDialog.Builder(mContext).apply {
                when {
                    cancel -> {
                        subTitleText = mContext.getString(R.string.cancel_service)
                        cancelable = false
                    }
                    finish -> subTitleText = mContext.getString(R.string.finishService)
                    else -> {
                        subTitleText = mContext.getString(R.string.deprived_service)
                        cancelable = false
                    }
                }
                dialogListener = DeprivedServiceDialogListener(this@NewMapFragment)
            }.build().show()
            (mContext as MainMapActivity).turnOnSCreen()
            map.clearFromMarker()
            map.clearEndMarker()
            map.clearMap()

        }
    }

    /**
     * Shows the new-service offer; its listener gets this fragment so it can call back into it,
     * such as approveService.
     */
    internal fun showNewService() {
        if (!(mContext as Activity).isFinishing) {
            ShowDialog.Builder(mContext).apply {
                newService = true
                dialogListener = NewServiceDialogListener(this@NewMapFragment)
            }.build().show()
        }
    }

    /**
     * Alarm dialog, shown the same way as the offers; its listener gets this fragment.
     */
    internal fun showAlarmDialog() {
        if (!(mContext as Activity).isFinishing) {
            ShowDialog.Builder(mContext).apply {
                alarmDialog = true
                dialogListener = AlarmDialogListener(this@NewMapFragment)
            }.build().show()
        }
    }

    /**
     * Reserve offer dialog; NewReserveServiceDialogListener gets this fragment, which
     * approveReserveService can serve.
     */
    internal fun showNewReserveService() {
        if (!(mContext as Activity).isFinishing) {
            ShowDialog.Builder(mContext).apply {
                reserveService = true
                dialogListener = NewReserveServiceDialogListener(this@NewMapFragment)
            }.build().show()
        }
    }

    /**
     * The reserve id is read from SharedPreference, so it must already be stored there; the reply
     * goes to ApproveReserveServiceCallback with this fragment.
     */
    internal fun approveReserveService() {
        val reserveId = SharedPreference.getNewReserveServiceId(mContext)
        Log.i("approveService","send REquest for id= $reserveId")
        HttpRequest.getInstance(mContext).service.approveReserve(reserveId, ApproveReserveServiceCallback(this))
    }

    /**
     * The service id comes from SharedPreference rather than an argument, so the stored id decides
     * which service is approved.
     */
    internal fun approveService() {
        val serviceId = SharedPreference.getNewServiceId(mContext)
        Log.i("approveService","send REquest for id= $serviceId")
        HttpRequest.getInstance(mContext).service.approveService(serviceId, ApproveServiceCallback(this))
    }

    // Builds a tel: URI from a USSD code, encoding '#' so it is not treated as a fragment
    private fun ussdToCallableUri(ussd: String): Uri {
        var uriString = ""
        if (!ussd.startsWith("tel:")) uriString += "tel:"
        // For example "*123#" becomes "tel:*123%23". An input already starting with tel: gets no
        // second prefix.
        for (c in ussd.toCharArray()) {
            if (c == '#') uriString += Uri.encode("#") else uriString += c
        }
        return Uri.parse(uriString)
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private fun setClickEvents() {
        // The destination count picks the path. Exactly one destination opens the
        // change-destination page for index 0. More, or a missing list read as 2, opens a dialog
        // to choose.
        rootView.CorrectDest.setOnClickListener {
            if ((UserData.getInstance().serviceDetail?.destinations?.size ?: 2) == 1) {
                (mContext as MainMapActivity).showChangeDestFragment(0)
            } else {
                ShowDialog.Builder(rootView.context).apply {
                    editDestination = true
                    dialogListener = ChangeDestinationDialogListener(this@NewMapFragment)
                }.build().show()
            }
        }

        // Dials the driver's USSD code directly with ACTION_CALL. Without the CALL_PHONE
        // permission startActivity throws SecurityException, which is caught and only printed. A
        // null code does nothing.
        rootView.linear2.setOnClickListener {
            val ussd = UserData.getInstance().driver?.ussd
            if (ussd != null) {
                try {
                    val intent = Intent(Intent.ACTION_CALL)
                    intent.data = ussdToCallableUri(ussd)
                    startActivity(intent)
                } catch (se: SecurityException) {
                    se.printStackTrace()
                }
            }
        }

        // Hands a geo: URI to any map app: the origin's location pair while heading to the origin,
        // the current destination's while heading there. location[0] and [1] go in as written, so
        // their order must match geo:'s latitude,longitude. Other states ignore the tap.
        rootView.share.setOnClickListener {
            if (UserData.getInstance().serviceStatus == AppState.HEAD_TO_ORIGIN) {

                val url = "geo:${UserData.getInstance().serviceDetail?.location?.get(0)},${
                    UserData.getInstance().serviceDetail?.location?.get(1)
                }"
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } else if (UserData.getInstance().serviceStatus == AppState.HEAD_TO_DESTINATION) {
                val url = "geo:${UserData.getInstance().serviceDetail?.currentDestination?.location?.get(0)},${
                    UserData.getInstance().serviceDetail?.currentDestination?.location?.get(1)
                }"
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }

        }

        // Before pickup is done (assigned, heading to or at the origin), or when the current
        // destination has no phone, the dialer gets the service's tel, or tel2 when tel is null.
        // Otherwise it gets the destination's phone. ACTION_DIAL only fills the dialer, so no call
        // permission is needed.
        rootView.cardCall.setOnClickListener {
            if (UserData.getInstance().serviceStatus != AppState.ASSIGNED && UserData.getInstance().serviceStatus != AppState.HEAD_TO_ORIGIN && UserData.getInstance().serviceStatus != AppState.ARRIVED_AT_ORIGIN && UserData.getInstance().serviceDetail?.currentDestination?.tel != null) {
                mContext.startActivity(
                    Intent(
                        Intent.ACTION_DIAL,

                        Uri.parse(
                            "tel:" + (UserData.getInstance().serviceDetail?.currentDestination?.tel
                                ?: "0210000")
                        )
                    )
                )
            } else {
                mContext.startActivity(
                    Intent(
                        Intent.ACTION_DIAL,

                        Uri.parse(
                            "tel:" + (UserData.getInstance().serviceDetail?.tel
                                ?: UserData.getInstance().serviceDetail?.tel2)
                        )
                    )
                )
            }

        }

        // Each tap offers one step forward. Every state shows a yes/cancel question whose listener
        // is named for the next step: ASSIGNED asks about heading to the origin, and
        // HEAD_TO_ORIGIN about arriving there. NONE and any other unlisted state ignore the tap.
        rootView.cardState.setOnClickListener {
            when (UserData.getInstance().serviceStatus) {
                AppState.ASSIGNED -> {
                    ShowDialog.Builder(mContext).apply {
                        subTitleText = mContext.getString(R.string.q_go_to_base)
                        confirmText = mContext.getString(R.string.yes)
                        cancelable = true
                        cancelText = mContext.getString(R.string.cancel)
                        secondButtonEnable = true
                        iconVisible = false
                        titleEnable = false
                        dialogListener = HeadingToOriginDialogListener(this@NewMapFragment)
                    }.build().show()
                }
                AppState.HEAD_TO_ORIGIN -> {
                    ShowDialog.Builder(mContext).apply {
                        subTitleText = mContext.getString(R.string.q_reach_base)
                        confirmText = mContext.getString(R.string.yes)
                        cancelable = true
                        cancelText = mContext.getString(R.string.cancel)
                        secondButtonEnable = true
                        iconVisible = false
                        titleEnable = false
                        dialogListener = ArrivedAtOriginDialogListener(this@NewMapFragment)
                    }.build().show()
                }
                AppState.ARRIVED_AT_ORIGIN -> {
                    ShowDialog.Builder(mContext).apply {
                        subTitleText = mContext.getString(R.string.q_go_to_dest)
                        confirmText = mContext.getString(R.string.yes)
                        cancelable = true
                        cancelText = mContext.getString(R.string.cancel)
                        secondButtonEnable = true
                        iconVisible = false
                        titleEnable = false
                        dialogListener = HeadingToDestinationDialogListener(this@NewMapFragment)
                    }.build().show()
                }
                AppState.HEAD_TO_DESTINATION -> {
                    ShowDialog.Builder(mContext).apply {
                        subTitleText = mContext.getString(R.string.q_reach_dest)
                        confirmText = mContext.getString(R.string.yes)
                        cancelable = true
                        cancelText = mContext.getString(R.string.cancel)
                        secondButtonEnable = true
                        iconVisible = false
                        titleEnable = false
                        dialogListener = ArrivedAtDestinationDialogListener(this@NewMapFragment)
                    }.build().show()
                }
                // At a destination, a remaining next destination gives another heading question.
                // Otherwise the finish dialog opens with the gallery and close listeners and is
                // kept in finishDialog for onActivityResult.
                AppState.ARRIVED_AT_DESTINATION -> {
                    if (UserData.getInstance().serviceDetail?.nextDestination != null) {
                        ShowDialog.Builder(mContext).apply {
                            subTitleText = mContext.getString(R.string.q_go_to_next_dest)
                            confirmText = mContext.getString(R.string.yes)
                            cancelable = true
                            cancelText = mContext.getString(R.string.cancel)
                            secondButtonEnable = true
                            iconVisible = false
                            titleEnable = false
                            dialogListener = HeadingToDestinationRetryDialogListener(this@NewMapFragment)
                        }.build().show()
                    } else {
                        finishDialog = FinishServiceDialogFragment.newInstance(
                            dialogGaleryClick = GalleryClickListener(this@NewMapFragment),
                            dialogListener = CloseServiceDialogListener(this@NewMapFragment)

                        )
                        finishDialog?.show(
                            childFragmentManager,
                            "FinishServiceDialogFragment"
                        )
                    }
                }
                else -> Unit
            }
        }

        // Opens the builder's service detail view; no listener is attached.
        rootView.cardServiceInfo.setOnClickListener {
            ShowDialog.Builder(mContext).apply {
                serviceDetail = true
            }.build().show()


        }
        // deptLinear is visible only when the driver status is dept (see updateServiceCondition);
        // the host, as DrawerListener, handles adding credit.
        rootView.deptLinear.setOnClickListener {
            (mContext as DrawerListener).addCredit()
        }

        // Asks to join the queue only when not yet ready for service; a tap while already ready
        // does nothing.
        rootView.lin_enable_service.setOnClickListener {
            if (!isRequestLimited) {
                if (!UserData.getInstance().readyForService) {
                    enterToQuee()
                }
            } else {
                Toast.makeText(
                    mContext,
                    "لطفا برای ارسال درخواست مجدد منتظر باشید",
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        // The two absent-state buttons ask to join the queue without a readiness check, behind the
        // same request limit.
        rootView.absentLinear.setOnClickListener {
            if (!isRequestLimited) {
                enterToQuee()
            } else {
                Toast.makeText(
                    mContext,
                    "لطفا برای ارسال درخواست مجدد منتظر باشید",
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        rootView.LinearAbsent.setOnClickListener {
            if (!isRequestLimited) {
                enterToQuee()
            } else {
                Toast.makeText(
                    mContext,
                    "لطفا برای ارسال درخواست مجدد منتظر باشید",
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        // Main toggle with three outcomes. When ready with no open service it asks for a reason
        // before going unavailable. With an open service it shows an error instead. When not ready
        // it asks to join the queue.
        rootView.serviceClickArea.setOnClickListener {
            if (!isRequestLimited) {
                if (UserData.getInstance().readyForService) {
                    if (UserData.getInstance().serviceStatus == AppState.NONE) {
                        ShowDialog.Builder(mContext).apply {
                            closingService = true
                            dialogListener = AvailabilityReasonDialogListener(this@NewMapFragment)
                        }.build().show()
                    } else {
                        showError("شما دارای سرویس باز هستید و قادر به غیر فعال سازی نیستید.")
                    }
                } else {
                    enterToQuee()
                }
            } else {
                Toast.makeText(
                    mContext,
                    "لطفا برای ارسال درخواست مجدد منتظر باشید",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Only asks for confirmation; EnterQueueDialogListener gets this fragment to act on yes.
     */
    private fun enterToQuee() {
        ShowDialog.Builder(mContext).apply {
            subTitleText = "آیا مایل به ورود در صف هستید؟"
            confirmText = mContext.getString(R.string.yes)
            cancelable = true
            cancelText = mContext.getString(R.string.cancel)
            secondButtonEnable = true
            iconVisible = false
            titleEnable = false
            dialogListener = EnterQueueDialogListener(this@NewMapFragment)
        }.build().show()
    }

    /**
     * When the caller gives no reason, extraString defaults to a fixed placeholder; the reply goes
     * to SetAvailabilitiesCallback with this fragment.
     */
    internal fun setAvailabilities(available: Boolean, extraString: String = "sampelText") {
        HttpRequest.getInstance(mContext).service.setAvailabilities(available, extraString, SetAvailabilitiesCallback(this))
    }

    /**
     * Starts the 5000 ms lockout read by the queue and toggle buttons. A second call while locked
     * posts another reset, and the first one to fire clears the flag. The no-argument Handler uses
     * the calling thread's looper, so this must run on a looper thread.
     */
    internal fun startWaintingTimer() {
        isRequestLimited = true
        Handler().postDelayed({ isRequestLimited = false }, 5000)
    }

    /**
     * Request code 256 must match the gallery branch in onActivityResult.
     */
    internal fun chooseImageFromGallery() {
        val intent = Intent()
        intent.action = Intent.ACTION_GET_CONTENT
        intent.type = "image/*"
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 256)
    }

    /**
     * With no EXTRA_OUTPUT the camera app returns only a small thumbnail Bitmap in the result's
     * data extra, which the 356 branch reads.
     */
    internal fun chooseImageFromCamera() {
        val callCameraApplicationIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(callCameraApplicationIntent, 356)
    }

    /**
     * Writes the bitmap into the shared image store and returns its content URI, so FilePath can
     * resolve a file path from it.
     */
    fun getImageUri(inContext: Context, inImage: Bitmap): Uri? {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        // Null when the media store can't take the image (e.g. no storage permission).
        val path: String? =
            MediaStore.Images.Media.insertImage(inContext.contentResolver, inImage, "Title", null)
        return path?.let { Uri.parse(it) }
    }

    /**
     * Handles the two picker results. A file that passes FilePath.isImageValidForUpload is saved
     * as the factor image path and the finish dialog is refreshed. Any other result, including a
     * cancel, is only logged. super runs last.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        Log.i("cameraDebug", "on Result")
        when {
            requestCode == 356 && resultCode == RESULT_OK && null != data -> {
                // The thumbnail is stored through getImageUri to get a URI, which FilePath then
                // turns into a file path for validation.
                val thumbnail = data.extras!!.get("data") as Bitmap?
                if (thumbnail != null) {
                    val tempUri =
                        getImageUri(mContext, thumbnail)
                    Log.i("photoSize", "photo Size = " + "${thumbnail.height} * ${thumbnail.width}")

                    if (tempUri != null) {
                        Log.i("cameraDebug", "URI OK ")
                        val realPath: String =
                            FilePath.getPathFromUri(
                                mContext,
                                tempUri
                            )
                        Log.i("updateDebug", "onActivityResult Camera : path=$realPath ")
                        val file = File(realPath)
                        if (FilePath.isImageValidForUpload(activity, file, thumbnail)) {
                            SharedPreference.setFactorImagePath(realPath, mContext)
                            Log.i("imageHandlerTest", "BROAD CAST SEND")
                            finishDialog?.update()
                        }
                    } else {
                        Log.i("cameraDebug", "URI NULL ")
                    }
                }
            }
            // data.data is the chosen content URI. Any exception while decoding or resolving it is
            // caught and logged, and the saved path stays as it was.
            requestCode == 256 && resultCode == RESULT_OK && null != data -> {
                try {
                    val selectedImage = data.data
                    val bitmap =
                        MediaStore.Images.Media.getBitmap(mContext.contentResolver, selectedImage)
                    val path: String =
                        FilePath.getPathFromUri(mContext, selectedImage)
                    val file = File(path)
                    Log.i("imageHandlerTest", "path of file: $path")
                    Log.i(
                        "imageHandlerTest",
                        " is File size valid: " + FilePath.isFileSizeValid(
                            activity,
                            file
                        )
                    )
                    if (FilePath.isImageValidForUpload(activity, file, bitmap)) {
                        SharedPreference.setFactorImagePath(path, mContext)
                        Log.i("imageHandlerTest", "BROAD CAST SEND")
                        finishDialog?.update()
                    }
                } catch (e: Exception) {
                    Log.i("imageHandlerTest", "Exception" + e.localizedMessage)
                    e.printStackTrace()
                }
            }
            else -> {
                Log.i("cameraDebug", "DATA IS NULL")
            }
        }
        super.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * A saved factor image path decides the first upload: with one, the factor image goes first;
     * otherwise the sign image. Both callbacks get the model and this fragment.
     */
    internal fun closeService(model: UpdateStateRequest) {
        Log.i("debugFinishService", "State 0 ")
        if (SharedPreference.getFactorImagePath(mContext) != null) {
            uploadFactorImage(model)
        } else {
            uploadSignImage(model)
        }
    }

    /**
     * nextState defaults to an empty string, which is sent as is inside UpdateStateRequest.
     */
    internal fun goToNewState(nextState: String = "") {
        Log.i("goToNewStateTest", "goToNewState: nextState=$nextState ")
        sendChangeServiceRequest(UpdateStateRequest(nextState))
    }

    /**
     * Returns without a request if the path is null when read here.
     */
    private fun uploadFactorImage(model: UpdateStateRequest) {
        Log.i("debugFinishService", "State 1 :Upload Factor")
        val imagePath: String =
            SharedPreference.getFactorImagePath(mContext) ?: return
        val file = File(imagePath)
        HttpRequest.getInstance(activity).report.uploadImage(
            file,
            UploadFactorImageCallback(model,this)
        )

    }

    /**
     * With no saved sign image path it returns and nothing is sent for this model.
     */
    internal fun uploadSignImage(model: UpdateStateRequest) {
        Log.i("debugFinishService", "State 2 :Upload SIGN ")
        val imagePath: String =
            SharedPreference.getSignImagePath(mContext) ?: return
        val file = File(imagePath)
        HttpRequest.getInstance(activity).report.uploadImage(
            file,
            UploadSignImageCallback(model,this)
        )
    }

    /**
     * Needs a current service with an id: the !! throws NullPointerException when serviceDetail or
     * its id is null.
     */
    internal fun sendChangeServiceRequest(model: UpdateStateRequest) {
        Log.i("debugFinishService", "State 3 : SendChangeServiceRequest")
        HttpRequest.getInstance(mContext).service.updateState(UserData.getInstance().serviceDetail?.id!!, model, SendChangeServiceRequestCallback(this))
    }

    internal fun showWaitDialog() {
        Toast.makeText(mContext, mContext.getString(R.string.wait_text), Toast.LENGTH_LONG).show()
    }

    internal fun showError(error: String) {
        ShowDialog.Builder(mContext).apply {
            subTitleText = error
            cancelable = true
        }.build().show()
    }

    /**
     * Redraws the screen from serviceStatus. The reserve banner is refreshed first, since its big
     * or small form depends on the status. In each active state a driver marked absent gets the
     * sheets hidden instead of the state panel.
     */
    internal fun updateState() {
        Log.e("updateServiceState", " state= " + UserData.getInstance().serviceStatus)
        rootView.apply {
            // The sender line is rewritten only when there is both a status and details; in NONE
            // it keeps its last text.
            if (UserData.getInstance().serviceStatus != AppState.NONE && UserData.getInstance().serviceDetail != null) {
                txtTask.text =
                    "فرستنده: " + UserData.getInstance().serviceDetail?.fullName
            }
            updateReserveCindition()
            when (UserData.getInstance().serviceStatus) {
                // No service: markers and routes are cleared, the sheets and detail fragment are
                // removed, and CANCEL_TIMER is broadcast.
                AppState.NONE -> {
                    map.clearMap()
                    map.clearEndMarker()
                    map.clearFromMarker()
                    hideTopAndBottomSheets()
                    (mContext as MainMapActivity).removeDetailFragment(false)
                    CorrectDest.gone()
                    detailRout.gone()
                    mContext.sendBroadcast(Intent("CANCEL_TIMER"))
                }
                AppState.ASSIGNED -> {
                    Log.i(
                        "BaseAlertDebug",
                        " ASSIGNED serviceAlarmRunning=${UserData.getInstance().serviceAlarmRunning}"
                    )

                    // The two flags stop a second alarm from being scheduled when updateState runs
                    // again while ASSIGNED. START_SERVICE_ALARM is broadcast 5000 ms later on the
                    // main looper, whatever the status is by then.
                    if (!UserData.getInstance().serviceAlarmRunning) {
                        UserData.getInstance().setupServiceAlarm = true
                        UserData.getInstance().serviceAlarmRunning = true
                        Handler(Looper.getMainLooper()).postDelayed({
                            Log.i("BaseAlertDebug", " send Broadcast START_SERVICE_ALARM")

                            mContext.sendBroadcast(Intent("START_SERVICE_ALARM"))
                        }, 5000)
                    }

                    if (UserData.getInstance().driver?.absent != true)
                        (mContext as MainMapActivity).showDetailFragment()
                    CorrectDest.gone()
                    detailRout.gone()
                }

                // Heading to the origin: shows the origin address, share and the reach-base
                // action, and draws base and destination markers with false passed.
                AppState.HEAD_TO_ORIGIN -> {
                    if (UserData.getInstance().driver?.absent != true) {
                        topSheet.visible()
                        baseInfo.visible()
                        infoLayout.visible()
                        bottomSheet.visible()
                        share.visible()
                        CorrectDest.gone()
                        (mContext as MainMapActivity).removeDetailFragment(false)
                        detailRout.gone()
                        map.setBaseAndDestMarkers(false)
                        imgState.setImageResource(R.drawable.goods_white)
                        infoTxt.text =
                            "${mContext.getString(R.string.base)} ${UserData.getInstance().serviceDetail?.address} "
                        txtState.text = mContext.getString(R.string.reach_base)
                        txtCall.text = mContext.getString(R.string.call_base)
                    } else {
                        hideTopAndBottomSheets()
                    }

                }
                // At the origin: share and the route row hide, change-destination shows, and the
                // map is cleared and redrawn with markers at rotation 0.
                AppState.ARRIVED_AT_ORIGIN -> {
                    if (UserData.getInstance().driver?.absent != true) {
                        (mContext as MainMapActivity).removeDetailFragment(false)
                        share.gone()
                        CorrectDest.visible()
                        imgState.setImageResource(R.drawable.goods_white)
                        topSheet.visible()
                        infoLayout.gone()
                        baseInfo.visible()
                        detailRout.gone()
                        bottomSheet.visible()
                        map.clearMap()
                        map.setBaseAndDestMarkers()
                        map.rotate(0f)
                        txtState.text = mContext.getString(R.string.go_to_dest)
                        txtCall.text = mContext.getString(R.string.call_base)

                    } else {
                        hideTopAndBottomSheets()
                    }


                }
                // The call label follows cardCall's rule: the destination's phone when it has one,
                // the base otherwise.
                AppState.HEAD_TO_DESTINATION -> {
                    if (UserData.getInstance().driver?.absent != true) {
                        (mContext as MainMapActivity).removeDetailFragment(false)
                        map.setBaseAndDestMarkers(false)
                        topSheet.visible()
                        CorrectDest.gone()
                        infoLayout.visible()
                        baseInfo.visible()
                        bottomSheet.visible()
                        share.visible()
                        imgState.setImageResource(R.drawable.goods_white)
                        infoTxt.text =
                            "${mContext.getString(R.string.dest)} ${UserData.getInstance().serviceDetail?.currentDestination?.address} "
                        txtState.text = mContext.getString(R.string.reach_dest)
                        if (UserData.getInstance().serviceDetail?.currentDestination?.tel != null) {
                            txtCall.text = mContext.getString(R.string.call_dest)
                        } else {
                            txtCall.text = mContext.getString(R.string.call_base)
                        }
                    } else {
                        hideTopAndBottomSheets()
                    }
                }
                // At a destination the map recenters on the driver at zoom 15. The label reads go
                // to next destination or finish service, matching what the state card does on tap.
                AppState.ARRIVED_AT_DESTINATION -> {
                    if (UserData.getInstance().driver?.absent != true) {
                        (mContext as MainMapActivity).removeDetailFragment(false)
                        Log.i("DebugTestDestIcon", "*** updateState: called****")
                        imgState.setImageResource(R.drawable.goods_white)
                        CorrectDest.gone()
                        topSheet.visible()
                        baseInfo.visible()
                        share.gone()
                        infoLayout.gone()
                        detailRout.gone()
                        bottomSheet.visible()
                        map.clearMap()
                        map.setLocation()
                        map.setMapCenter()
                        map.setZoom(15)
                        map.rotate(0f)
                        map.updateDestMarker()
                        if (UserData.getInstance().serviceDetail?.nextDestination != null) {
                            txtState.text = mContext.getString(R.string.go_to_next_dest)
                        } else {
                            txtState.text = mContext.getString(R.string.finish_service)
                        }
                        if (UserData.getInstance().serviceDetail?.currentDestination?.tel != null) {
                            txtCall.text = mContext.getString(R.string.call_dest)
                        } else {
                            txtCall.text = mContext.getString(R.string.call_base)
                        }

                    } else {
                        hideTopAndBottomSheets()
                    }

                }
                else -> {

                }
            }
        }
    }

    private fun hideTopAndBottomSheets() {
        rootView.apply {
            bottomSheet.gone()
            topSheet.gone()
            share.gone()
        }
    }

    /**
     * 0 hides the delay row; any other value, negative included, is shown as minutes.
     */
    private fun updateDelayTime(delayTime: Int) {
        rootView.apply {
            if (delayTime == 0) {
                delayLayout.gone()
            } else {
                delayLayout.visible()
                delay.text = "توقف: $delayTime دقیقه"
            }
        }
    }

    /**
     * Any running timer is cancelled first so only one counts down. min is minutes, so 3 gives
     * 1000 * 60 * 3 = 180000 ms.
     */
    fun StartTimer(min: Int) {
        Log.i("diffTimeTest", "StartTimer  Called")
        if (reserveTimer != null) {
            reserveTimer?.cancel()
            reserveTimer = null
        }
        reserveTimer = MinuteTimer(this, (1000 * 60 * min).toLong()).start()

    }

    /**
     * Does nothing when no timer exists, so it can be called on every refresh.
     */
    fun stopTimer() {
        if (reserveTimer != null) {
            reserveTimer?.cancel()
            reserveTimer = null
        }
    }

    /**
     * Splits minutes into hours and two-digit minutes: 125 gives 2:05, 600 gives 10:00 and 0 gives
     * 0:00. Hours are not padded or capped, so 1500 gives 25:00.
     */
    fun calculateEllapsedStringTime(minInput: Int) {
        Log.i("diffTimeTest", "calculateEllapsedStringTime  minInput=$minInput")
        val hour = minInput / 60
        val min = minInput % 60
        val minString = if (min > 9) min.toString() else "0$min"
        ellapsedStringTime = "$hour:$minString"
        Log.i("diffTimeTest", "calculateEllapsedStringTime  ellapsedStringTime=$ellapsedStringTime")
    }

    /**
     * Reads reservedServices[0] without a size check, so a reserve must exist;
     * updateReserveCindition checks this before calling. The big text is set with no open service
     * and the small one otherwise, matching the banner shown.
     */
    fun updateReserveText() {
        rootView.apply {
            if (UserData.getInstance().serviceStatus == AppState.NONE) {
                reserveBigText.text = UserData.getInstance().reservedServices[0].reservedAlarm + " - زمان باقیمانده: $ellapsedStringTime"


            } else {
                reserveSmallText.text = "سرویس " + UserData.getInstance().reservedServices[0].reservedForString + " - زمان باقیمانده: $ellapsedStringTime"
            }
        }

    }

    /**
     * diff is used as minutes, since it feeds both the time text and StartTimer. A positive value
     * starts the countdown on the indicator color. Zero or less shows 0:00 on the error color and
     * starts no new timer.
     */
    private fun updateReserveCindition() {
        rootView.apply {
            // With no reserves the banner hides and the countdown stops.
            if (UserData.getInstance().reservedServices.size == 0) {
                reservedLayout.gone()
                stopTimer()
            } else {
                val cal: Calendar = Calendar.getInstance()
                val currentTime = cal.time
                val diff =
                    Const.getDifference(currentTime.time, UserData.getInstance().reservedServices[0].time)
                if (diff > 0) {
                    calculateEllapsedStringTime(diff)
                    updateReserveText()
                    StartTimer(diff)
                    reservedLayout.setBackgroundColor(mContext.resources.getColor(R.color.indiactor))
                } else {
                    calculateEllapsedStringTime(0)
                    updateReserveText()
                    reservedLayout.setBackgroundColor(mContext.resources.getColor(R.color.error_color))
                }
                if (UserData.getInstance().serviceStatus == AppState.NONE) {
                    reserveBig.visible()
                    reserveSmall.gone()
                } else {
                    reserveBig.gone()
                    reserveSmall.visible()
                }
                reservedLayout.visible()
                // The status is checked at click time, not when the listener was set. With no open
                // service the reserve is activated; otherwise the reserve page is opened.
                reservedLayout.setOnClickListener {
                    Log.i("serviceStatus", "updateReserveCindition:UserData.getInstance().serviceStatu = ${UserData.getInstance().serviceStatus} ")
                    if (UserData.getInstance().serviceStatus == AppState.NONE) {
                        activeReserve(UserData.getInstance().reservedServices[0].id!!)
                    } else {
                        (mContext as MainMapActivity).setPage(MainMapActivity.RESERVE_PAGE)
                    }
                }
            }

        }

    }

    /**
     * Absent drivers see only the absent buttons. Otherwise the toggle shows ready or not, and the
     * queue button appears only when not ready. showDialog adds a joined-queue notice, and only in
     * the ready case.
     */
    internal fun updateServiceCondition(showDialog: Boolean = false) {
        Log.i("PgetData", "updateServiceCondition")
        rootView.apply {
            Log.i("PgetData", "1size=" + UserData.getInstance().reservedServices.size)
            if (UserData.getInstance().driver?.absent == true) {
                linearService.gone()
                LinearAbsent.visible()
                absentLinear.visible()
            } else {
                linearService.visible()
                LinearAbsent.gone()
                absentLinear.gone()
                Log.i("PgetData", "2size=" + UserData.getInstance().reservedServices.size)
                if (UserData.getInstance().readyForService) {
                    serviceActive.setBackgroundResource(R.drawable.background_switch_selected)
                    serviceDiActive.setBackgroundResource(R.drawable.drawable_transparent)
                    lin_enable_service.gone()
                    // status is compared to the literal dept; any other value, or no driver, hides
                    // the credit button.
                    if (UserData.getInstance().driver?.status == "dept") {
                        deptLinear.visible()
                    } else {
                        deptLinear.gone()
                        Log.i("PgetData", "3size=" + UserData.getInstance().reservedServices.size)
                    }
                    if (showDialog) {
                        ShowDialog.Builder(mContext).apply {
                            subTitleText = "شما با موفقیت به صف انتظار وارد شدید. منتظر ارسال سرویس باشید"
                            confirmText = "تایید"
                            cancelable = true
                            iconVisible = false
                        }.build().show()
                    }
                } else {
                    serviceActive.setBackgroundResource(R.drawable.drawable_transparent)
                    serviceDiActive.setBackgroundResource(R.drawable.background_switch_diselected)
                    lin_enable_service.visible()
                }

            }

        }

        // After returning from absence, updateState runs again so the panels hidden while absent
        // are redrawn.
        if (UserData.getInstance().isBackFromAbsent) {
            Log.i("POSIBILITY_BUG", "POSIBLE 10")
            updateState()
        }
    }

    /**
     * Sends the reserve id from the banner tap; ActiveReserveCallback gets this fragment.
     */
    private fun activeReserve(reserveId: Int) {
        HttpRequest.getInstance(mContext).service.activeReserve(reserveId, ActiveReserveCallback(this))
    }

    internal fun setWakeLockDefault() {
    }

    /**
     * Order matters: rootView must exist before listeners and UI are set up, and the receiver is
     * registered after setupUI so map is already initialized.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        rootView = inflater.inflate(R.layout.fragment_new_map, container, false)
        setClickEvents()
        setupUI()
        setupEvents()
        setWakeLockDefault()
        val cal: Calendar = Calendar.getInstance()
        cal.set(Calendar.SECOND, cal.get(Calendar.SECOND) + 15)

        // Replays events saved while no view existed. Only the first pending flag in this chain is
        // handled per view creation, and it is cleared before acting so it is not shown twice.
        // Offers and the alarm also broadcast PLAY_SOUND; pending alerts are broadcast again by
        // name.
        if (SharedPreference.getNewServicePending(mContext)) {
            Log.i("newServiceDebug", " NEW SERVICE PENDING EXIST")
            SharedPreference.setNewServicePending(false, mContext)
            showNewService()
            mContext.sendBroadcast(Intent("PLAY_SOUND"))
        } else if (SharedPreference.getNewReserveServicePending(mContext)) {
            Log.i("newServiceDebug", " NEW SERVICE PENDING EXIST")
            SharedPreference.setNewReserveServicePending(false, mContext)
            showNewReserveService()
            mContext.sendBroadcast(Intent("PLAY_SOUND"))
        } else if (SharedPreference.getAlarmPending(mContext)) {
            Log.i("getAlarmPending", " getAlarmPending PENDING EXIST")
            SharedPreference.setAlarmPending(false, mContext)
            showAlarmDialog()
            mContext.sendBroadcast(Intent("PLAY_SOUND"))
        } else if (SharedPreference.getCancelServicePending(mContext)) {
            Log.i("newServiceDebug", " NEW SERVICE PENDING NOT  EXIST")
            SharedPreference.setCancelServicePending(false, mContext)
            // No flag is passed, so a pending cancel shows the deprived text and cannot be
            // dismissed.
            showDeprivedService()
        } else if (SharedPreference.getMessageEvent(mContext) != null) {
            val message = SharedPreference.getMessageEvent(mContext)
            SharedPreference.setMessageEvent(null, mContext)
            showMessageDialog(message)
        } else if (SharedPreference.getFinishServicePending(mContext)) {
            Log.i("newServiceDebug", " NEW SERVICE PENDING NOT  EXIST")
            SharedPreference.setFinishServicePending(false, mContext)
            showDeprivedService(finish = true)
        } else if (SharedPreference.getBaseAlertPending(mContext)) {
            SharedPreference.setBaseAlertPending(false, mContext)
            mContext.sendBroadcast(Intent("BASE_ALERT"))
        } else if (SharedPreference.getDestAlertPending(mContext)) {
            SharedPreference.setDestAlertPending(false, mContext)
            mContext.sendBroadcast(Intent("DEST_ALERT"))
        } else if (SharedPreference.getExitAlertPending(mContext)) {
            SharedPreference.setExitAlertPending(false, mContext)
            mContext.sendBroadcast(Intent("EXIT_ALERT"))
        } else if (SharedPreference.getServiceAlertPending(mContext)) {
            SharedPreference.setServiceAlertPending(false, mContext)
            mContext.sendBroadcast(Intent("SERVICE_ALERT"))
        }

        // A server dialog without force is cleared, so it shows once; a forced one stays saved and
        // reappears each time the view is created.
        if (SharedPreference.getServerDialogConfig(mContext) != null) {
            val serverDialog = SharedPreference.getServerDialogConfig(mContext)
            if (!Gson().fromJson(serverDialog, ServerDialog.Builder::class.java).force) {
                SharedPreference.setServerDialogConfig(null, mContext)
            }
            ServerDialog.Builder.withJson(serverDialog!!).build(mContext).show()
        }
        // Parses a fixed Gregorian date and time, converts them with PersianDate, and logs the
        // result as Y/m/d with hour and minute.
        val date = "2022-01-15"
        val time = "12:34"
        val timeSplit: List<String> = time.split(":")
        val dateSplit: List<String> = date.split("-")
        val cContents: Calendar = Calendar.getInstance()
        cContents.set(Calendar.YEAR, dateSplit[0].toInt())
        cContents.set(Calendar.MONTH, dateSplit[1].toInt())
        cContents.set(Calendar.DAY_OF_MONTH, dateSplit[2].toInt())
        val now: PersianDate = PersianDate()
            .initGrgDate(
                dateSplit[0].toInt(),
                dateSplit[1].toInt(),
                dateSplit[2].toInt(),
                timeSplit[0].toInt(),
                timeSplit[1].toInt(),
                0
            )
        Log.i("testTumeDebug", "تاریخ: ${PersianDateFormat("Y/m/d").format(now)}   " + "ساعت: ${now.hour}:${now.minute}")

        return rootView
    }

    @SuppressLint("SetTextI18n")
    private fun showRootDetail(mDuration: Int, mDistance: Int) {
        rootView.apply {
            var hour = 0
            // mDuration is taken as seconds. minute holds whole minutes, and the loop moves each
            // full 60 of them into hour. For example, 5400 gives 90, which becomes hour 1 and
            // minute 30, shown as hours and minutes.
            var minute = mDuration / 60

            while (minute >= 60) {
                minute -= 60
                hour++
            }

            duration.text =
                "زمان: " + (if (hour > 0 && minute == 0) "$hour ساعت"
                else if (hour > 0 && minute > 0) "$hour ساعت و $minute دقیقه" else "$minute دقیقه") + " "
            // At 1 km or more the remainder becomes one of five fixed tenths: 2350 m gives
            // kiloMeter 2 and meter 350, shown as 2.3 km, and 3000 m gives 3 km. Under 1 km the
            // meters are shown as they are, e.g. 850 m.
            var kiloMeter = mDistance / 1000
            var meter = mDistance % 1000

            distance.text =
                "مسافت: " + (if (kiloMeter > 0) {
                    when {
                        meter == 0 -> "$kiloMeter کیلومتر"
                        meter in 1..200 -> "$kiloMeter.1 کیلومتر"
                        meter in 201..400 -> "$kiloMeter.3 کیلومتر"
                        meter in 401..600 -> "$kiloMeter.5 کیلومتر"
                        meter in 601..800 -> "$kiloMeter.7 کیلومتر"
                        meter in 801..999 -> "$kiloMeter.9 کیلومتر"
                        else -> "$kiloMeter کیلومتر"

                    }
                } else {
                    "$meter متر"
                }) + " "
            // The route row only becomes visible here, while heading to the origin or a
            // destination; updateState hides it in the other states. Distance is hidden while
            // heading to the origin.
            if (UserData.getInstance().serviceStatus == AppState.HEAD_TO_DESTINATION || UserData.getInstance().serviceStatus == AppState.HEAD_TO_ORIGIN) {
                detailRout.visible()
            }
            if (UserData.getInstance().serviceStatus == AppState.HEAD_TO_ORIGIN) {
                distance.gone()
            } else {
                distance.visible()
            }
        }
    }

}
