/*
 * Builds and runs the app's modal dialogs. A Builder collects flags, texts and a DialogListener,
 * and build() hands them to a private constructor, where createDialog() turns the first true type
 * flag into one layout with its own listeners. Callers then call show(). They learn the outcome
 * only through the listener: onConfirmClick with an optional int and text, or onCancelClick. The
 * dialogs read and write shared UserData state (pending and alarm times, service detail, closing
 * items, driver bank data) and may fetch closing items through HttpRequest. Two CountDownTimers
 * cancel the new-service, reserve and alarm dialogs on expiry, and close() stops both timers
 * before dismissing.
 */
package com.ixnevio.barsun_driver.Utils

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixnevio.barsun_driver.Activitys.AuthActivity
import com.ixnevio.barsun_driver.Activitys.MainMapActivity
import com.ixnevio.barsun_driver.Adapters.ClosingItemAdapter
import com.ixnevio.barsun_driver.Adapters.DestinationAdapter
import com.ixnevio.barsun_driver.Extentions.gone
import com.ixnevio.barsun_driver.Extentions.slideUpIn
import com.ixnevio.barsun_driver.Extentions.slideUpOut
import com.ixnevio.barsun_driver.Extentions.visible
import com.ixnevio.barsun_driver.Interfaces.DialogListener
import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.server.HttpRequest
import com.ixnevio.barsun_driver.server.IHttpCallBack
import com.ixnevio.barsun_driver.server.RequestModels.UpdateStateRequest
import com.ixnevio.barsun_driver.user_data.DestinationsItem
import com.ixnevio.barsun_driver.user_data.UserData
import com.google.gson.Gson
import com.nightonke.jellytogglebutton.JellyToggleButton
import com.squareup.picasso.Picasso
import java.util.Calendar

/**
 * Each field mirrors a Builder property. The type flags are meant to pick one dialog kind, but
 * when several are true createDialog honours only the first in its when order. For example, with
 * newService and addCredit both true the new-service layout is shown. Most fields are read only
 * while createDialog runs, so changing them later does not alter the views. dialogListener,
 * isConfirmButtonEnable and context are read again inside click handlers, timers and callbacks, so
 * changes to them do take effect.
 */
class ShowDialog private constructor(
    var title: String,
    var subTitleText: String,
    var iconResourceId: Int,
    var dialogListener: DialogListener?,
    var animated: Boolean,
    var isSecondButtonEnable: Boolean,
    var isConfirmButtonEnable: Boolean,
    var confirmText: String,
    var cancelText: String,
    var cancelable: Boolean,
    var isIconVisible: Boolean,
    var isTitleEnable: Boolean,
    var titleColorResId: Int,
    var isLoading: Boolean,
    var closingService: Boolean,
    var locationPermission: Boolean,
    var startingService: Boolean,
    var addCredit: Boolean,
    var creditCard: Boolean,
    var newService: Boolean,
    var reserveService: Boolean,
    var alarmDialog: Boolean,
    var finishLoad: Boolean,
    var serviceDetail: Boolean,
    var finishService: Boolean,
    var bugReport: Boolean,
    var forgetPassword: Boolean,
    var editDestination: Boolean,
    val context: Context
) {

    /**
     * Assigned in createDialog during construction and used by every view lookup below; close()
     * dismisses the window but keeps this reference.
     */
    var dialog: Dialog? = null
    /**
     * Filled by setupClosingRecycler. It stays null until the closing items are bound, and the
     * closingService confirm button treats null as a reason to close without calling the listener.
     */
    var adapterClosingItems: ClosingItemAdapter? = null
    var imageOpened = false
    var imageVisible = false


    /**
     * The duration is read from UserData once, when the instance is created. A later change to
     * pendingTime does not affect a dialog that already exists. The timer ticks once per second,
     * and only the newService and reserveService branches start it.
     */
    val countDownTimer = object : CountDownTimer(UserData.getInstance().pendingTime, 1000) {

        // Called once per second with the remaining time, which updateTimer renders into the timer
        // card.
        override fun onTick(millisUntilFinished: Long) {
            updateTimer(millisUntilFinished)
        }

        // On expiry the driver is treated as having declined: the listener gets onCancelClick
        // before the dialog closes.
        override fun onFinish() {

            finishTimer()
        }


    }
    var currentwPrice = ""
    var currentbPrice = ""

    /**
     * Makes the four credit radios act as one group by hand. When one becomes checked it unchecks
     * the other three, and only the custom-amount radio slides the favePrice field into view; the
     * others slide it out. Unchecking a radio fires this listener again with isChecked false,
     * which is ignored, so the cascade stops after one level. The when compares the button id with
     * ids looked up in the dialog, so a radio missing from the layout gives null and matches no
     * branch.
     */
    private val addCreditListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            Log.i("onCheckedChange", "isChecked = $isChecked")
            if (isChecked) {
                // Only logs, and changes nothing, when the event has no button or the window does
                // not exist yet.
                if (buttonView == null || dialog == null) {
                    Log.i("onCheckedChange", " NOT DETECTED")
                } else when (buttonView.id) {
                    dialog?.findViewById<RadioButton>(R.id.radio10)?.id -> {
                        dialog?.findViewById<RadioButton>(R.id.radio30)?.isChecked = false
                        dialog?.findViewById<RadioButton>(R.id.radio50)?.isChecked = false
                        dialog?.findViewById<RadioButton>(R.id.radioFavePrice)?.isChecked =
                            false
                        dialog?.findViewById<EditText>(R.id.favePrice)
                            ?.let { editText -> slideUpOut(editText) }
                    }
                    dialog?.findViewById<RadioButton>(R.id.radio30)?.id -> {
                        dialog?.findViewById<RadioButton>(R.id.radio10)?.isChecked = false
                        dialog?.findViewById<RadioButton>(R.id.radio50)?.isChecked = false
                        dialog?.findViewById<RadioButton>(R.id.radioFavePrice)?.isChecked =
                            false
                        dialog?.findViewById<EditText>(R.id.favePrice)
                            ?.let { editText -> slideUpOut(editText) }

                    }
                    dialog?.findViewById<RadioButton>(R.id.radio50)?.id -> {
                        dialog?.findViewById<RadioButton>(R.id.radio10)?.isChecked = false
                        dialog?.findViewById<RadioButton>(R.id.radio30)?.isChecked = false
                        dialog?.findViewById<RadioButton>(R.id.radioFavePrice)?.isChecked =
                            false
                        dialog?.findViewById<EditText>(R.id.favePrice)
                            ?.let { editText -> slideUpOut(editText) }
                    }
                    // Choosing the custom amount is the only case that reveals the text field the
                    // add button later validates.
                    dialog?.findViewById<RadioButton>(R.id.radioFavePrice)?.id -> {
                        dialog?.findViewById<RadioButton>(R.id.radio10)?.isChecked = false
                        dialog?.findViewById<RadioButton>(R.id.radio30)?.isChecked = false
                        dialog?.findViewById<RadioButton>(R.id.radio50)?.isChecked = false
                        dialog?.findViewById<EditText>(R.id.favePrice)
                            ?.let { editText -> slideUpIn(editText) }
                    }
                    else -> {
                        Log.i("onCheckedChange", " NOT DETECTED")
                    }

                }

            }

        }

    }
    /**
     * Same manual grouping for the four start-service radios: checking one unchecks the others,
     * and events with isChecked false are ignored. Only radio4 reveals the desc1 field, which the
     * confirm button then requires to hold at least 10 characters.
     */
    private val startServiceListener =
        CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                if (buttonView == null || dialog == null) {
                    Log.i("onCheckedChange", " NOT DETECTED")
                } else when (buttonView.id) {
                    dialog?.findViewById<RadioButton>(R.id.radio1)?.id -> {
                        Log.i("onCheckedChange", " radioCar")
                        dialog?.findViewById<RadioButton>(R.id.radio2)?.isChecked =
                            false
                        dialog?.findViewById<RadioButton>(R.id.radio3)?.isChecked =
                            false
                        dialog?.findViewById<RadioButton>(R.id.radio4)?.isChecked =
                            false
                        dialog?.findViewById<EditText>(R.id.desc1)
                            ?.let { editText -> slideUpOut(editText) }
                    }
                    dialog?.findViewById<RadioButton>(R.id.radio2)?.id ->

                        {
                            Log.i("onCheckedChange", " radioElse")
                            dialog?.findViewById<RadioButton>(R.id.radio1)?.isChecked =
                                false
                            dialog?.findViewById<RadioButton>(R.id.radio3)?.isChecked =
                                false
                            dialog?.findViewById<RadioButton>(R.id.radio4)?.isChecked =
                                false
                            dialog?.findViewById<EditText>(R.id.desc1)
                                ?.let { editText -> slideUpOut(editText) }
                        }
                    dialog?.findViewById<RadioButton>(R.id.radio3)?.id ->

                        {
                            Log.i("onCheckedChange", " radioLaunch")
                            dialog?.findViewById<RadioButton>(R.id.radio1)?.isChecked =
                                false
                            dialog?.findViewById<RadioButton>(R.id.radio2)?.isChecked =
                                false
                            dialog?.findViewById<RadioButton>(R.id.radio4)?.isChecked =
                                false
                            dialog?.findViewById<EditText>(R.id.desc1)
                                ?.let { editText -> slideUpOut(editText) }
                        }
                    // Only this choice slides desc1 in. Picking any other radio hides the field
                    // but keeps its text, which the confirm check ignores unless radio4 is
                    // checked.
                    dialog?.findViewById<RadioButton>(R.id.radio4)?.id ->

                        {
                            Log.i("onCheckedChange", " radioRest")
                            dialog?.findViewById<RadioButton>(R.id.radio1)?.isChecked =
                                false
                            dialog?.findViewById<RadioButton>(R.id.radio2)?.isChecked =
                                false
                            dialog?.findViewById<RadioButton>(R.id.radio3)?.isChecked =
                                false
                            dialog?.findViewById<EditText>(R.id.desc1)
                                ?.let { editText -> slideUpIn(editText) }
                        }
                    else -> {
                        Log.i("onCheckedChange", " NOT DETECTED")
                    }

                }
            }
        }

    /**
     * The length is taken from UserData.alarmTime when the instance is created. onTick does
     * nothing, so no countdown is shown; only expiry matters.
     */
    val countDownAlarmTimer = object : CountDownTimer(UserData.getInstance().alarmTime, 1000) {

        override fun onTick(millisUntilFinished: Long) {
        }

        // Expiry counts as a cancel, the same way the pending timer's does.
        override fun onFinish() {

            finishAlarmTimer()
        }


    }
    /**
     * Reports onCancelClick first, then close() cancels both timers, including the one that just
     * finished, and dismisses the window.
     */
    private fun finishAlarmTimer() {
        dialog?.let {
            dialogListener?.onCancelClick()
            close()
        }
    }

    /**
     * Runs when countDownTimer runs out in the newService or reserveService dialogs, so a driver
     * who lets the countdown lapse is reported exactly like one who pressed cancel.
     */
    private fun finishTimer() {
        dialog?.let {
            dialogListener?.onCancelClick()
            close()
        }
    }

    /**
     * Formats the remaining time as minutes and padded seconds, and switches to the warning colour
     * and background below 30 seconds. For 75000 ms, sec is 75 % 60 = 15 and min is "0" + 1 =
     * "01", giving "01 : 15" in the normal style. For 5000 ms, sec "5" is padded to "05" and min
     * is "00", so "00 : 05" is drawn in error_color on the unnormal background.
     */
    private fun updateTimer(millisUntilFinished: Long) {
        dialog?.let {
            // sec is the seconds within the current minute; min is the whole-minute count with a
            // literal 0 prepended.
            var sec = (((millisUntilFinished / 1000) % 60)).toString()
            var min = "0" + millisUntilFinished / (1000 * 60)
            if (sec.toLong() > 9) sec = sec else sec = "0$sec"
            // The null check keeps the !! from throwing when the current layout has no timerTxt.
            if (dialog?.findViewById<TextViewWithFont>(R.id.timerTxt) != null) dialog?.findViewById<TextViewWithFont>(R.id.timerTxt)!!.text =
                "$min : $sec"
            if (millisUntilFinished < 30000) {
                dialog?.findViewById<TextViewWithFont>(R.id.timerTxt)
                    ?.setTextColor(context.resources.getColor(R.color.error_color))
                dialog?.findViewById<LinearLayout>(R.id.backgroundTimer)
                    ?.setBackgroundResource(R.drawable.background_timer_unnormal)
            } else {
                dialog?.findViewById<TextViewWithFont>(R.id.timerTxt)
                    ?.setTextColor(context.resources.getColor(R.color.color_black))
                dialog?.findViewById<LinearLayout>(R.id.backgroundTimer)
                    ?.setBackgroundResource(R.drawable.background_timer_normal)

            }
        }
    }

    /**
     * Shows the window only when the context is a MainMapActivity or AuthActivity that is not
     * finishing. For any other context, or a finishing activity, the call does nothing. A timer
     * started in createDialog keeps running either way and can still report onCancelClick.
     */
    fun show() {
        if (context is MainMapActivity) {
            if (!context.isFinishing) {
                dialog?.show()
            }
        } else if (context is AuthActivity) {
            if (!context.isFinishing) {
                dialog?.show()
            }

        }
    }

    /**
     * Copies each Builder property into the matching field by position. The list must stay in step
     * with the primary constructor's parameter order, because many neighbours share a type, so a
     * swap would still compile.
     */
    private constructor(builder: Builder) : this(
        builder.title,
        builder.subTitleText,
        builder.iconResourceId,
        builder.dialogListener,
        builder.animated,
        builder.secondButtonEnable,
        builder.isConfirmButtonEnable,
        builder.confirmText,
        builder.cancelText,
        builder.cancelable,
        builder.iconVisible,
        builder.titleEnable,
        builder.titleColorResId,
        builder.isLoading,
        builder.closingService,
        builder.locationPermission,
        builder.startingService,
        builder.addCredit,
        builder.creditCard,
        builder.newService,
        builder.reserveService,
        builder.alarmDialog,
        builder.finishLoad,
        builder.serviceDetail,
        builder.finishService,
        builder.bugReport,
        builder.forgetPassword, builder.editDestination,
        builder.context

    ) {
        // Delegating to the primary constructor runs every property initializer first, so both
        // timers and both radio listeners exist before createDialog uses them. As a result the
        // window is built, and a newService, reserveService or alarm timer is started, at build
        // time rather than at show().
        createDialog()
    }


    /**
     * Any exception from dismiss is swallowed, so close() can be called from timers and callbacks
     * even after the window is gone. The timers are cancelled, so a closed dialog reports no
     * timeout.
     */
    fun close() {
        countDownTimer.cancel()
        countDownAlarmTimer.cancel()
        try {
            dialog?.dismiss()
        } catch (e: Exception) {

        }
    }

    /**
     * Builds the window for exactly one dialog kind. The when checks the flags in a fixed order
     * and takes the first true one: bugReport, finishService, serviceDetail, finishLoad,
     * newService, alarmDialog, reserveService, creditCard, addCredit, closingService,
     * locationPermission, startingService, editDestination, forgetPassword. If none is set,
     * isLoading picks between the generic message dialog and the loading spinner. Each branch sets
     * its layout before any findViewById, because the !! lookups throw when a view is not in the
     * current layout.
     */
    private fun createDialog() {
        dialog = Dialog(context)
        // Must come before setContentView; the platform rejects a window feature request made
        // after content is set.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        when {
            // Only shows a toast and closes; the listener is not called, so nothing typed into
            // this layout leaves the dialog.
            bugReport -> {
                dialog?.setContentView(R.layout.bug_report_layout)
                dialog?.setCancelable(true)
                // A transparent window background lets the layout's own shape show instead of the
                // default dialog frame.
                dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
                dialog?.window?.attributes?.let { it.windowAnimations = R.style.PauseDialogAnimation }



                dialog?.findViewById<TextView>(R.id.sendBug)!!.setOnClickListener {

                    Toast.makeText(
                        dialog?.context,
                        "گزارش ارسال شد  با تشکر از همکاری شما",
                        Toast.LENGTH_LONG
                    ).show()
                    close()
                }


            }
            // Display only: no listener is wired, so the user leaves by back or an outside touch,
            // which setCancelable(true) allows.
            finishService -> {
                dialog?.setContentView(R.layout.end_service_layout)
                dialog?.setCancelable(true)
                dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
                dialog?.window?.attributes?.let { it.windowAnimations = R.style.PauseDialogAnimation }
            }
            // Fills the layout from UserData.serviceDetail. If that is null, the let is skipped
            // and the layout shows its default texts with no click listeners.
            serviceDetail -> {
                dialog?.setContentView(R.layout.service_detail_layout)
                dialog?.setCancelable(true)
                dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
                dialog?.window?.attributes?.let { it.windowAnimations = R.style.PauseDialogAnimation }

                var localService = UserData.getInstance().serviceDetail


                localService?.let { it ->

                    dialog?.findViewById<TextViewWithFont>(R.id.txtBase)!!.text =
                        dialog?.context?.getString(R.string.base) + " " + it.address

//row of Destinations
                    Log.i("multiDestionation","destinations size: "+it.destinations.size)
                    // This loop only logs; the visible rows come from the DestinationAdapter
                    // below.
                    for (item  in 0 until it.destinations.size){
                        Log.i("multiDestionation","dest item:" +item+" "+it.destinations[item].address)
                    }
                    // Destinations are read-only here: unlike the editDestination branch, the
                    // adapter gets no click listener.
                    val adapterDestination = DestinationAdapter(dialog?.context!!,it.destinations)
                     dialog?.findViewById<RecyclerView>(R.id.destinationRecycler)!!.adapter = adapterDestination
                    dialog?.findViewById<RecyclerView>(R.id.destinationRecycler)!!.layoutManager = LinearLayoutManager(dialog?.context)





                    dialog?.findViewById<TextViewWithFont>(R.id.txtSender)!!.text =
                        dialog?.context?.getString(R.string.sender) + " " + it.fullName
                    dialog?.findViewById<TextViewWithFont>(R.id.txtType)!!.text =
                        dialog?.context?.getString(R.string.type) + " " + it.cargoType
                    dialog?.findViewById<TextViewWithFont>(R.id.txtPrice)!!.text =
                        "مبلغ کرایه: " + Const.currencyFormat(it.amount) + " ریال "
                    dialog?.findViewById<TextViewWithFont>(R.id.txtServiceId)!!.text =
                        "کد پیگیری سرویس: " + it.id

                    // The second phone row and its divider appear only when tel2 has text;
                    // otherwise only tel is shown, in txtCall3.
                    when (it.tel2.isNullOrEmpty()) {
                        true -> {

                            dialog?.findViewById<TextViewWithFont>(R.id.txtCall3)!!.text =
                                "شماره تماس: " + it.tel+" "
                            gone(dialog?.findViewById<RelativeLayout>(R.id.call2Layout)!!)
                            gone(dialog?.findViewById<LinearLayout>(R.id.call2Line)!!)



                        }
                        else -> {
                            dialog?.findViewById<TextViewWithFont>(R.id.txtCall3)!!.text =
                                "شماره تماس: " + it.tel+" "
                            dialog?.findViewById<TextViewWithFont>(R.id.txtCall2)!!.text =
                                "شماره تماس: " + it.tel2+" "
                            visible(dialog?.findViewById<RelativeLayout>(R.id.call2Layout)!!)
                            visible(dialog?.findViewById<LinearLayout>(R.id.call2Line)!!)

                        }
                    }


                    // it.amount fills txtPrice above, while cost and labor_cost each go through
                    // Const.currencyFormat into the two breakdown lines.
                    dialog?.findViewById<TextViewWithFont>(R.id.sumPart1)!!.text =
                        "مبلغ پایه: " + Const.currencyFormat(it.cost) + " ریال "
                    dialog?.findViewById<TextViewWithFont>(R.id.sumPart2)!!.text =
                        "مبلغ کارگری: " + Const.currencyFormat(it.labor_cost) + " ریال "
                    // The reservation row shows only when reserve_info exists and reserved_for is
                    // non-empty; its text comes from reservedForString.
                    if (it.reserve_info == null || (it.reserve_info!!.reserved_for
                            .isNullOrEmpty())
                    ) {
                        gone(dialog?.findViewById<RelativeLayout>(R.id.reserveDetail)!!)
                        gone(dialog?.findViewById<LinearLayout>(R.id.reserveLine)!!)
                    } else {
                        visible(dialog?.findViewById<RelativeLayout>(R.id.reserveDetail)!!)
                        visible(dialog?.findViewById<LinearLayout>(R.id.reserveLine)!!)
                        dialog?.findViewById<TextViewWithFont>(R.id.txtReserve)!!.text =
                            it.reservedForString
                    }
                    // Each surcharge icon appears only when its flag is set, and tapping it shows
                    // a fixed toast message.
                    dialog?.findViewById<ImageView>(R.id.rainy)!!.visibility =
                        if (it.isRainy) View.VISIBLE else View.GONE
                    dialog?.findViewById<ImageView>(R.id.traffic)!!.visibility =
                        if (it.isTraffic) View.VISIBLE else View.GONE
                    dialog?.findViewById<ImageView>(R.id.rainy)!!.setOnClickListener {
                        Toast.makeText(
                            dialog?.context,
                            "افزایش موقت قیمت به علت شرایط بارانی",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    dialog?.findViewById<ImageView>(R.id.traffic)!!.setOnClickListener {
                        Toast.makeText(
                            dialog?.context,
                            "افزایش موقت قیمت به علت شرایط ترافیکی",
                            Toast.LENGTH_LONG
                        ).show()
                    }

                    // Opens the dialer, not a direct call, with tel2 whenever it is non-null and
                    // tel only when tel2 is null, then closes this dialog. The it inside refers to
                    // the service captured by the outer let, because the click lambda names its
                    // own parameter _.
                    dialog?.findViewById<CardView>(R.id.callSender2)!!.setOnClickListener { _ ->

                        val uri = Uri.parse(
                            "tel:" + (it.tel2 ?: it.tel)
                        )
                        val callIntent = Intent(Intent.ACTION_DIAL, uri)
                        dialog?.context?.startActivity(callIntent)
                        close()
                    }
                }


            }
            // Reports the end of loading to the caller as JSON text. The request carries the state
            // "loading_finished", plus amount and labor_cost copied as strings from the two price
            // fields, with an empty field becoming "0". For service_price "250000" and an empty
            // work_price, the listener receives the Gson form with amount "250000" and labor_cost
            // "0". The field text is passed on as typed.
            finishLoad -> {
                dialog?.setContentView(R.layout.finish_load_layout)
                dialog?.setCancelable(true)
                dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
                dialog?.window?.attributes?.let { it.windowAnimations = R.style.PauseDialogAnimation }
                dialog?.findViewById<TextView>(R.id.finishLoadBtn)!!.setOnClickListener {
                    val updateStateArgs =
                        UpdateStateRequest("loading_finished")
                    updateStateArgs.setAmount(
                        if (dialog?.findViewById<EditTextWithFont>(R.id.service_price)!!.text.toString().isNotEmpty()) {
                            dialog?.findViewById<EditTextWithFont>(R.id.service_price)!!.text.toString()
                        } else {
                            "0"
                        }
                    )
                    updateStateArgs.setLabor_cost(
                        if (dialog?.findViewById<EditTextWithFont>(R.id.work_price)!!.text.toString().isNotEmpty()) {
                            dialog?.findViewById<EditTextWithFont>(R.id.work_price)!!.text.toString()
                        } else {
                            "0"
                        }
                    )
                    dialogListener?.onConfirmClick(text = Gson().toJson(updateStateArgs))
                    close()
                }
            }
            // Back and outside touches cannot dismiss it. The driver accepts with a long press,
            // and if countDownTimer runs out first, finishTimer reports onCancelClick. The timer
            // starts here, at build time, not when show() is called.
            newService -> {
                dialog?.setContentView(R.layout.new_service_layout)
                dialog?.setCancelable(false)
                dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
                dialog?.window?.attributes?.let { it.windowAnimations = R.style.PauseDialogAnimation }
                countDownTimer.start()
                visible(dialog?.findViewById<CardView>(R.id.timerLayout)!!)
                // A long press, not a tap, accepts. Returning true marks the long click as
                // consumed so no ordinary click follows.
                dialog?.findViewById<TextView>(R.id.AcceptService)!!
                    .setOnLongClickListener {
                        dialogListener?.onConfirmClick()
                        close()
                        true
                    }
            }
            // Reuses the new-service layout with the timer card hidden, and is driven by
            // countDownAlarmTimer instead. remain comes from Const.getDifference applied to the
            // current time in milliseconds and the time of the first entry in
            // UserData.reservedServices. That list must therefore hold at least one service, or
            // the index access throws.
            alarmDialog -> {
                var reserveTime = Calendar.getInstance()
                var currentTime = reserveTime.time
                var remain = Const.getDifference(
                    currentTime.time,
                    UserData.getInstance().reservedServices[0].time
                )
                dialog?.setContentView(R.layout.new_service_layout)
                gone(dialog?.findViewById<CardView>(R.id.timerLayout)!!)
                dialog?.setCancelable(false)
                dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
                dialog?.window?.attributes?.let { it.windowAnimations = R.style.PauseDialogAnimation }
                countDownAlarmTimer.start()
                // remain is inserted into the message exactly as getDifference returns it.
                dialog?.findViewById<TextViewWithFont>(R.id.messageText)!!.text ="$remain دقیقه تا شروع سرویس رزرو شما باقیمانده است."
                dialog?.findViewById<TextView>(R.id.AcceptService)!!
                    .setOnLongClickListener {
                        dialogListener?.onConfirmClick()
                        close()
                        true
                    }
                // The button text is replaced after the listener is set; accepting still needs a
                // long press.
                dialog?.findViewById<TextView>(R.id.AcceptService)!!.setText("متوجه شدم")
            }
            // Same flow as newService, including countDownTimer, the timer card and the long-press
            // accept, but with a fixed reserve message in messageText.
            reserveService -> {
                dialog?.setContentView(R.layout.new_service_layout)
                dialog?.setCancelable(false)
                dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
                dialog?.window?.attributes?.let { it.windowAnimations = R.style.PauseDialogAnimation }
                countDownTimer.start()
                dialog?.findViewById<TextViewWithFont>(R.id.messageText)!!.text ="شما یک سرویس رزرو جدید دارید"
                dialog?.findViewById<TextView>(R.id.AcceptService)!!
                    .setOnLongClickListener {
                        dialogListener?.onConfirmClick()
                        close()
                        true
                    }
                visible(dialog?.findViewById<CardView>(R.id.timerLayout)!!)

            }
            // Shows the driver's stored bank data read-only until the edit button unlocks it. The
            // confirm path passes no values to the listener.
            creditCard -> {
                dialog?.setContentView(R.layout.credit_card_layout)
                dialog?.setCancelable(true)
                dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
                dialog?.window?.attributes?.let { it.windowAnimations = R.style.PauseDialogAnimation }


                Log.i(
                    "bankDebug",
                    "logoUrl=" + UserData.getInstance().driver?.bankType?.logo_url
                )

                // The logo load is skipped only when logo_url equals the empty string; a null URL
                // still passes this test and reaches Picasso.
                if (UserData.getInstance().driver?.bankType?.logo_url != "") {
                    var picasso = Picasso.with(dialog?.context)
                    picasso.load(UserData.getInstance().driver?.bankType?.logo_url).fit()
                        .into(dialog?.findViewById<ImageView>(R.id.bankLogo))
                }
                dialog?.findViewById<EditTextWithFont>(R.id.bankName)!!
                    .setText(UserData.getInstance().driver?.bankType?.name ?: "")
                // Any "IR" in the stored iban is removed before the R.string.IR prefix is added.
                // For iban "IR1234" the field shows the prefix followed by "1234", with no doubled
                // prefix.
                dialog?.findViewById<EditTextWithFont>(R.id.shabaID)!!
                    .setText(dialog?.context?.getString(R.string.IR) + UserData.getInstance().driver?.iban?.replace("IR",""))
                dialog?.findViewById<EditTextWithFont>(R.id.ownerName)!!
                    .setText(UserData.getInstance().driver?.account_owner_full_name)
                // A local flag captured by the click lambda. The first tap unlocks shabaID and
                // ownerName, swaps the edit button for acceptEdit, reveals the bank-name and
                // owner-switch views and focuses shabaID; later taps do nothing.
                var editMode = false
                dialog?.findViewById<TextView>(R.id.editBankInfo)!!.setOnClickListener {

                    if (!editMode) {
                        editMode = true
                        gone(dialog?.findViewById<TextView>(R.id.editBankInfo)!!)
                        visible(dialog?.findViewById<TextView>(R.id.acceptEdit)!!)
                        dialog?.findViewById<EditTextWithFont>(R.id.shabaID)!!.setEnabled(true)
                        dialog?.findViewById<EditTextWithFont>(R.id.ownerName)!!.setEnabled(true)
                        slideUpIn(dialog?.findViewById<CardView>(R.id.bankNameLayout)!!)
                        slideUpIn(dialog?.findViewById<ConstraintLayout>(R.id.accountOwnerSwitch)!!)

                        dialog?.findViewById<EditTextWithFont>(R.id.shabaID)!!.requestFocus()
                    }


                }
                // Confirms with no data or text; the edited field values are not handed to the
                // listener here.
                dialog?.findViewById<TextView>(R.id.acceptEdit)!!.setOnClickListener {

                    dialogListener?.onConfirmClick()
                    close()
                }
                // Reacts only at the toggle's end positions: process 0.0 reveals ownerNameLayout
                // and 1.0 hides it, while fractional values during the animation are logged and
                // ignored.
                dialog?.findViewById<JellyToggleButton>(R.id.accountSwitch)!!
                    .setOnStateChangeListener { process, state, jtb ->
                        Log.i("jtbDebug", "process = $process")
                        if (process == 0.0f) {
                            slideUpIn(dialog?.findViewById<ConstraintLayout>(R.id.ownerNameLayout)!!)

                        } else if (process == 1.0f) {
                            slideUpOut(dialog?.findViewById<ConstraintLayout>(R.id.ownerNameLayout)!!)
                        }
                    }


            }
            // Lets the driver pick a preset or custom credit amount. The chosen value goes to the
            // listener as data.
            addCredit -> {

                dialog?.setContentView(R.layout.add_credit_layout)
                dialog?.setCancelable(true)
                dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
                dialog?.window?.attributes?.let { it.windowAnimations = R.style.PauseDialogAnimation }
                // All four radios share addCreditListener, which unchecks the others whenever one
                // becomes checked.
                dialog?.findViewById<RadioButton>(R.id.radio10)!!
                    .setOnCheckedChangeListener(addCreditListener)
                dialog?.findViewById<RadioButton>(R.id.radio30)!!
                    .setOnCheckedChangeListener(addCreditListener)
                dialog?.findViewById<RadioButton>(R.id.radio50)!!
                    .setOnCheckedChangeListener(addCreditListener)
                dialog?.findViewById<RadioButton>(R.id.radioFavePrice)!!
                    .setOnCheckedChangeListener(addCreditListener)
                // Tapping a card clicks its radio, which sets it checked and triggers
                // addCreditListener.
                dialog?.findViewById<CardView>(R.id.card1000)!!.setOnClickListener {
                    Log.i("card1000", " CLICK ")
                    dialog?.findViewById<RadioButton>(R.id.radio10)!!.performClick()
                }
                dialog?.findViewById<CardView>(R.id.card3000)!!.setOnClickListener {
                    Log.i("card1000", " CLICK ")
                    dialog?.findViewById<RadioButton>(R.id.radio30)!!.performClick()
                }
                dialog?.findViewById<CardView>(R.id.card5000)!!.setOnClickListener {
                    Log.i("card1000", " CLICK ")
                    dialog?.findViewById<RadioButton>(R.id.radio50)!!.performClick()
                }

                dialog?.findViewById<CardView>(R.id.cardCustom)!!.setOnClickListener {
                    Log.i("card1000", " CLICK ")
                    dialog?.findViewById<RadioButton>(R.id.radioFavePrice)!!.performClick()
                }
                // Checks the custom choice first, then the presets, which send 100000, 300000 or
                // 500000. With nothing checked the tap does nothing and the dialog stays open.
                dialog?.findViewById<Button>(R.id.addCreditBtn)!!.setOnClickListener {
                    // A custom amount needs at least 4 characters and must fit an Int. This check
                    // runs first, so such input never reaches the parse branch.
                    if (dialog?.findViewById<RadioButton>(R.id.radioFavePrice)!!.isChecked && (dialog?.findViewById<EditText>(
                            R.id.favePrice
                        )!!.text.toString().length < 4 || dialog?.findViewById<EditText>(R.id.favePrice)!!.text.toString().toIntOrNull() == null)
                    ) {
                        Toast.makeText(
                            dialog?.context,
                            R.string.error_fave_price,
                            Toast.LENGTH_LONG
                        )
                            .show()
                    } else if (dialog?.findViewById<RadioButton>(R.id.radioFavePrice)!!.isChecked) {
                        // For "5000" the listener gets 5000. "999" (too short) and "99999999999"
                        // (beyond Int range) were already stopped at the toast above.
                        dialogListener?.onConfirmClick(
                            data = Integer.parseInt(
                                dialog?.findViewById<EditText>(R.id.favePrice)!!.text.toString()
                            )
                        )
                        close()
                    } else if (dialog?.findViewById<RadioButton>(R.id.radio10)!!.isChecked) {

                        dialogListener?.onConfirmClick(data = 100000)
                        close()
                    } else if (dialog?.findViewById<RadioButton>(R.id.radio30)!!.isChecked) {
                        dialogListener?.onConfirmClick(data = 300000)
                        close()
                    } else if (dialog?.findViewById<RadioButton>(R.id.radio50)!!.isChecked) {
                        dialogListener?.onConfirmClick(data = 500000)
                        close()
                    }
                }

            }
            // Uses the cached UserData.closingItems when there are any. Otherwise the loading
            // spinner stays up while getClosingItems fetches them, and the recycler is bound only
            // if that request succeeds.
            closingService -> {
                dialog?.setContentView(R.layout.closing_service_dialog)
                dialog?.setCancelable(true)
                dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
                dialog?.window?.attributes?.let { it.windowAnimations = R.style.PauseDialogAnimation }

                if (UserData.getInstance().closingItems.size == 0) {
                    getClosingItems()
                } else {
                    gone(dialog?.findViewById<ProgressBar>(R.id.loading)!!)
                    setupClosingRecycler(dialog?.findViewById<RecyclerView>(R.id.recyclerClosed))
                }
                // Sends the selected item's id as data, and its text, or for the free-text item
                // its description, as text. If the adapter is not built yet or nothing is
                // selected, the dialog just closes with no callback.
                dialog?.findViewById<TextView>(R.id.confirmBtn)!!.setOnClickListener {

                    adapterClosingItems?.let { adapter ->
                        var listItem = adapter.getSelectedItem()
                        listItem?.let { item ->
                            // item 2561 takes a free-text description instead of its own text
                            if (item.id == 2561 && item.description.length < 3) {
                                Toast.makeText(dialog?.context,R.string.desc_error, Toast.LENGTH_LONG).show()
                            } else {
                                Log.i("getClosingItems", "call next api with id=" + item.id)
                                val text = when (item.id) {
                                    2561 -> item.description
                                    else -> {
                                        item.text
                                    }
                                }
                                dialogListener?.onConfirmClick(data = item.id, text = text)
                                close()

                            }

                        } ?: {
                            // This block runs only when the let found no selection. invoke() is
                            // needed because the braces after ?: form a lambda value rather than a
                            // block.
                            Log.i("getClosingItems", "error: item=null ")
                            close()

                        }.invoke()

                    } ?: {
                        // Reached when the confirm button is tapped while the items are still
                        // loading or after their fetch failed, since adapterClosingItems is set
                        // only in setupClosingRecycler.
                        Log.i("getClosingItems", "error: adapterClosingItems=null ")
                        close()

                    }.invoke()
                }
            }
            // Cannot be dismissed by back or an outside touch; the only way out is the confirm
            // button, which reports onConfirmClick.
            locationPermission -> {
                dialog?.setContentView(R.layout.permission_location)
                dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
                dialog?.window?.attributes?.let { it.windowAnimations = R.style.PauseDialogAnimation }
                dialog?.setCancelable(false)
                dialog?.findViewById<TextView>(R.id.confirmButton)!!.setOnClickListener {


                    dialogListener?.onConfirmClick()
                    close()
                }
            }
            // setCancelable is not called here, so the Dialog default applies and back can dismiss
            // it without any callback.
            startingService -> {
                dialog?.setContentView(R.layout.starting_service_dialog)
                dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
                dialog?.window?.attributes?.let { it.windowAnimations = R.style.PauseDialogAnimation }
                dialog?.findViewById<RadioButton>(R.id.radio1)!!.setOnCheckedChangeListener(
                    startServiceListener
                )
                dialog?.findViewById<RadioButton>(R.id.radio2)!!.setOnCheckedChangeListener(
                    startServiceListener
                )

                dialog?.findViewById<RadioButton>(R.id.radio3)!!.setOnCheckedChangeListener(
                    startServiceListener
                )
                dialog?.findViewById<RadioButton>(R.id.radio4)!!.setOnCheckedChangeListener(
                    startServiceListener
                )

                // Confirms with no data; neither the chosen radio nor the description is passed
                // on. With radio4 checked, a 9-character description shows desc_error and keeps
                // the dialog open, while 10 characters confirm and close.
                dialog?.findViewById<TextView>(R.id.confirmBtn1)!!.setOnClickListener {
                    if (dialog?.findViewById<RadioButton>(R.id.radio4)!!.isChecked && dialog?.findViewById<EditText>(
                            R.id.desc1
                        )!!.text.toString().length < 10
                    ) {
                        Toast.makeText(dialog?.context,R.string.desc_error, Toast.LENGTH_LONG).show()
                    } else {
                        dialogListener?.onConfirmClick()
                        close()
                    }

                }
            }
            // Lists the current service's destinations, or an empty list when there is no service
            // detail, so the driver can pick one to move.
            editDestination -> {
                dialog?.setContentView(R.layout.edit_destination_dialog)
                dialog?.setCancelable(true)
                dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
                dialog?.window?.attributes?.let { it.windowAnimations = R.style.PauseDialogAnimation }
                var destinations : List<DestinationsItem?> = UserData.getInstance().serviceDetail?.destinations?:ArrayList<DestinationsItem?>()
                val adapter = DestinationAdapter(dialog?.context!! ,destinations, object : DestinationAdapter.DestinationClickListener{
                    // The confirm listener is installed only after a destination is tapped, and
                    // each tap replaces it. Confirming before any tap does nothing. The position
                    // is sent as the destination's index in the list.
                    override fun onDestinationClickListener(position: Int) {
                       // position is zero-based, so the text shows position + 1; tapping the first
                       // row shows 1.
                       dialog?.findViewById<TextViewWithFont>(R.id.destTxt)!!.setText("مقصد ${position+1} را میتوان جابجا کرد")

                        dialog?.findViewById<TextView>(R.id.confirmBtn)!!.setOnClickListener {
                            dialogListener?.onConfirmClick(data = position)
                            close()
                        }
                    }

                })
                dialog?.findViewById<RecyclerView>(R.id.correctDestRecycler)!!.adapter = adapter
                dialog?.findViewById<RecyclerView>(R.id.correctDestRecycler)!!.layoutManager = LinearLayoutManager(dialog?.context)

            }
            // Accepts only a phone number of exactly 11 characters and sends it as text. Any other
            // length shows a toast and keeps the dialog open. Only the length is checked, not
            // which characters were typed.
            forgetPassword -> {
                dialog?.setContentView(R.layout.forget_password_layout)
                dialog?.setCancelable(true)
                dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
                dialog?.window?.attributes?.let { it.windowAnimations = R.style.PauseDialogAnimation }
                dialog?.findViewById<TextView>(R.id.forgetPAss)!!.setOnClickListener {

                    if (dialog?.findViewById<EditText>(R.id.phoneNumberText)!!.text.toString().length == 11) {
                        dialogListener?.onConfirmClick(
                            text = dialog?.findViewById<EditText>(R.id.phoneNumberText)!!.text.toString()
                        )
                        close()
                    } else {
                        Toast.makeText(
                            dialog?.context,
                            "شماره موبایل را به صورت صحیح وارد کنید",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }

            // The generic message dialog, used when no type flag is set and isLoading is false.
            // Its look comes entirely from the Builder: cancelable, optional animation, icon,
            // title and its colour, subtitle, button texts, and whether the cancel button is
            // shown.
            !isLoading -> {

                dialog?.setContentView(R.layout.dialog_layout)
                dialog?.setCancelable(cancelable)
                dialog?.window?.setBackgroundDrawableResource(R.color.transparent)

                // Unlike the typed branches, this one applies the window animation only when
                // animated is true.
                if (animated) {
                    dialog?.window?.attributes?.let { it.windowAnimations = R.style.PauseDialogAnimation }
                }
                if (isIconVisible) {
                    dialog?.findViewById<ImageView>(R.id.icon)
                        ?.let { imageView -> imageView.setImageResource(iconResourceId) }
                    visible(dialog?.findViewById<ImageView>(R.id.icon)!!)
                } else {
                    gone(dialog?.findViewById<ImageView>(R.id.icon)!!)
                }
                dialog?.findViewById<TextView>(R.id.confirmButton)!!.text = confirmText
                dialog?.findViewById<TextView>(R.id.cancelButton)!!.text = cancelText
                dialog?.findViewById<TextViewWithFont>(R.id.subTitle)!!.text = subTitleText

                if (isSecondButtonEnable) dialog?.findViewById<TextView>(R.id.cancelButton)
                    ?.let { visible(it) }
                else dialog?.findViewById<TextView>(R.id.cancelButton)?.let { gone(it) }

                if (isTitleEnable) {
                    dialog?.findViewById<TextViewWithFont>(R.id.titleTxt)!!.text = title
                    dialog?.findViewById<TextViewWithFont>(R.id.titleTxt)
                        ?.setTextColor(dialog?.context?.resources!!.getColor(titleColorResId))
                    visible(dialog?.findViewById<TextViewWithFont>(R.id.titleTxt)!!)
                } else {
                    gone(dialog?.findViewById<TextViewWithFont>(R.id.titleTxt)!!)
                }

                dialog?.findViewById<TextView>(R.id.confirmButton)
                    ?.setOnClickListener {

                        // With isConfirmButtonEnable false the tap is ignored and the dialog stays
                        // open, leaving cancel or back as the way out.
                        if (isConfirmButtonEnable) {
                            dialogListener?.onConfirmClick()
                            close()
                        }
                    }
                // Cancel reports onCancelClick before closing; with secondButtonEnable false the
                // button is gone and cannot be tapped.
                dialog?.findViewById<TextView>(R.id.cancelButton)
                    ?.setOnClickListener {
                        dialogListener?.onCancelClick()
                        close()
                    }

            }
            else -> {

                // The spinner dialog, chosen when isLoading is true. It is not cancelable and has
                // no buttons, so the caller must call close() to remove it.
                dialog?.setContentView(R.layout.dialog_loading_layout)
                dialog?.setCancelable(false)
                dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
                if (animated) {
                    dialog?.window?.attributes?.let { it.windowAnimations = R.style.PauseDialogAnimation }
                }
            }
        }

    }

    /**
     * Binds UserData.closingItems to a ClosingItemAdapter after marking item 0 selected and every
     * other item unselected, so each opening starts with the first reason chosen. The flags are
     * written on the shared UserData items themselves. With an empty list the loop does nothing
     * and the recycler shows no rows.
     */
    private fun setupClosingRecycler(recyclerView: RecyclerView? = null) {
        Log.i("getClosingItems","setupClosingRecycler size="+UserData.getInstance().closingItems.size)
        for (x in 0 until UserData.getInstance().closingItems.size) {
            if (x == 0) {
                UserData.getInstance().closingItems.get(0).isSelected = true
            } else {
                UserData.getInstance().closingItems.get(x).isSelected = false
            }
        }
        val closingItems = UserData.getInstance().closingItems
        adapterClosingItems = ClosingItemAdapter(
            context,
            closingItems

        )
        val layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        // The closingService branch passes the view when the items were cached and has already
        // hidden the spinner. After a network load this method is called with no argument, so the
        // recycler is looked up in the dialog instead and the spinner is hidden there.
        recyclerView?.let {
            it.adapter = adapterClosingItems
            it.layoutManager = layoutManager

            visible(it)
            adapterClosingItems?.notifyDataSetChanged()
        } ?: {
            // This lambda runs, through the invoke() below, only when recyclerView is null. If the
            // dialog is also null it only logs.
            dialog?.let { iDialog ->
                iDialog.findViewById<RecyclerView>(R.id.recyclerClosed)!!.adapter =
                    adapterClosingItems

                iDialog.findViewById<RecyclerView>(R.id.recyclerClosed)!!.layoutManager =
                    layoutManager


                gone(iDialog.findViewById<ProgressBar>(R.id.loading)!!)
                visible(dialog?.findViewById<RecyclerView>(R.id.recyclerClosed)!!)
                adapterClosingItems?.notifyDataSetChanged()
            } ?: Log.i("getClosingItems","dialog is null")
        }.invoke()

    }


    /**
     * On success the recycler is rebuilt from UserData.closingItems. The response object itself is
     * not read.
     */
    private fun getClosingItems() {
        // The callback reports only by log and toast. On failed or error the spinner stays and no
        // recycler is bound, so a later confirm closes the dialog without a callback.
        HttpRequest.getInstance(context)
            .service
            .getClosingItems(object : IHttpCallBack<Any> {
                override fun success(response: Any?) {
                    Log.i("getClosingItems", " success")
                    setupClosingRecycler()

                }

                override fun failed(error: String?) {
                    Log.i("getClosingItems", " failed: " + error.toString())

                    Toast.makeText(
                        context,
                        context.getString(R.string.error_connection),
                        Toast.LENGTH_LONG
                    )
                        .show()
                }

                override fun error(error: String?) {
                    Log.i("getClosingItems", " error: " + error.toString())
                    // A null or "EMPTY" error gets the generic response_connection text; any other
                    // error string is shown to the driver as received.
                    if (error == null || error == "EMPTY") {
                        Toast.makeText(
                            context,
                            context.getString(R.string.response_connection),
                            Toast.LENGTH_LONG
                        )
                            .show()
                    } else {
                        Toast.makeText(
                            context,
                            error.toString(),
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }

                }

                override fun start() {
                    Log.i("getClosingItems", " start")

                }

                override fun end() {
                    Log.i("getClosingItems", " end")

                }

            })
    }


    /**
     * Holds every option with its default. With no type flag set, build() gives the generic
     * dialog: error title text, exit_dialog subtitle, warning icon, hidden title and only a
     * confirm button. Callers can set the properties directly, through the fluent setters, or
     * inside the companion build block.
     */
    class Builder(val context: Context) {
        var title: String = context.getString(R.string.error)
        var subTitleText: String = context.getString(R.string.exit_dialog)
        var editDestination: Boolean = false
        var iconResourceId: Int = R.drawable.ic_warning
        var iconVisible: Boolean = true

        var closingService = false
        var startingService = false
        var locationPermission = false
        var addCredit = false
        var creditCard = false
        var newService = false
        var reserveService = false
        var alarmDialog = false
        var finishLoad = false
        var serviceDetail = false
        var finishService = false
        var forgetPassword = false
        var bugReport = false

        var animated = true
        var secondButtonEnable: Boolean = false
        var isConfirmButtonEnable: Boolean = true
        var confirmText: String = context.getString(R.string.confirm)
        var cancelText: String = context.getString(R.string.cancel)
        var cancelable: Boolean = true
        var titleColorResId: Int = R.color.SColor
        var titleEnable: Boolean = false
        var isLoading: Boolean = false
        var dialogListener: DialogListener? = null

        /**
         * Creates the ShowDialog and, through its constructor, the window and any timer its type
         * starts; it does not show the window.
         */
        fun build(): ShowDialog {
            return ShowDialog(this)
        }

        // The fluent form of the setters, for callers that chain them.
        fun setSubTitleText(value: String): Builder { subTitleText = value; return this }
        fun setConfirmText(value: String): Builder { confirmText = value; return this }
        fun setCancelText(value: String): Builder { cancelText = value; return this }
        fun setCancelable(value: Boolean): Builder { cancelable = value; return this }
        fun setDialogListener(value: DialogListener?): Builder { dialogListener = value; return this }
        fun setLoading(value: Boolean): Builder { isLoading = value; return this }
        fun setTitleEnable(value: Boolean): Builder { titleEnable = value; return this }
        fun setTitleColorResId(value: Int): Builder { titleColorResId = value; return this }
        fun setIconVisible(value: Boolean): Builder { iconVisible = value; return this }
        fun setSecondButtonEnable(value: Boolean): Builder { secondButtonEnable = value; return this }


    }

    companion object {

        const val SELECT_IMAGE = 777
        /**
         * A DSL entry point: the init block runs against a fresh Builder before build(). For
         * example, build(ctx) { newService = true; dialogListener = l } returns a new-service
         * dialog whose countdown is already running, and the caller then calls show().
         */
        inline fun build(context: Context, init: Builder.() -> Unit): ShowDialog {
            val builder = Builder(context)
            builder.init()
            return builder.build()
        }
    }

}
