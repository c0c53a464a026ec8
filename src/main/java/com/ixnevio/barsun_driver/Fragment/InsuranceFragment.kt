/*
 * Shows the driver's insurance record from the server and lets the driver clear the bill or pay a
 * deposit, depending on the record's status. onViewCreated wires the buttons and schedules the
 * first fetch. getInsuranceData stores each result in insuranceResult and draws it with
 * handleData, which also picks the visible action buttons. clearBill and deposit read
 * insuranceResult, so they do nothing until a fetch has succeeded, and each success refetches so
 * the screen shows the new state. Failed or erroring calls open a retry dialog that reruns the
 * same call.
 */
package com.ixnevio.barsun_driver.Fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.ixnevio.barsun_driver.Activitys.MainMapActivity
import com.ixnevio.barsun_driver.Extentions.gone
import com.ixnevio.barsun_driver.Extentions.visible
import com.ixnevio.barsun_driver.Interfaces.DialogListener
import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.Utils.Const
import com.ixnevio.barsun_driver.Utils.ShowDialog
import com.ixnevio.barsun_driver.server.HttpRequest
import com.ixnevio.barsun_driver.server.IHttpCallBack
import com.ixnevio.barsun_driver.server.Responses.ClearBillResponse
import com.ixnevio.barsun_driver.server.Responses.DepositRequest
import com.ixnevio.barsun_driver.server.Responses.InsuranceResponse
import com.ixnevio.barsun_driver.server.Responses.InsuranceResult

import kotlin.math.absoluteValue

class InsuranceFragment : Fragment() {

    /**
     * Takes no arguments because the fragment loads all of its data from the server once its view
     * exists.
     */
    companion object {
        @JvmStatic
        fun newInstance() = InsuranceFragment()
    }

    /**
     * Set in onCreateView and read by every click handler and network callback, so none of them
     * may run before the view is inflated.
     */
    lateinit var mView: View
    /**
     * Null until the first successful fetch, and replaced on each later one; clearBill and deposit
     * make no request while it is null.
     */
    var insuranceResult: InsuranceResult? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.insurance_fragment, container, false)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Closing hands off to the host activity's back handling, which requires the host to be
        // MainMapActivity for the cast to succeed.
        mView.findViewById<RelativeLayout>(R.id.close)
            .setOnClickListener {
                (requireContext() as MainMapActivity).onBackPressed()
            }

        // The spinner is shown at once so it also covers the 100 ms wait before the request's own
        // start callback shows it.
        mView.findViewById<ProgressBar>(R.id.loading).visible()

        // The first fetch runs 100 ms later on the main thread. The context check skips it if the
        // fragment was detached meanwhile, because getInsuranceData calls requireContext, which
        // throws once detached.
        Handler(Looper.getMainLooper()).postDelayed({
            if (context != null) {
                getInsuranceData()
            }
        }, 100)

        // Disabling the button on tap blocks a second tap before the request's start callback
        // runs; the end callback turns it back on.
        mView.findViewById<TextView>(R.id.btn_clear).setOnClickListener {
            mView.findViewById<TextView>(R.id.btn_clear).isEnabled = false
            clearBill()
        }

        mView.findViewById<TextView>(R.id.btn_deposit).setOnClickListener {
            mView.findViewById<TextView>(R.id.btn_deposit).isEnabled = false
            deposit()
        }
    }

    /**
     * Sends the current record's id. On success it shows the server's message and refetches, so
     * handleData redraws the buttons for the new status. A retry from the dialog calls clearBill
     * again and reads insuranceResult as it is at that moment.
     */
    fun clearBill() {
        insuranceResult?.let {
            HttpRequest.getInstance(requireContext()).service.clearBill(it.id,
                object : IHttpCallBack<ClearBillResponse> {

                        override fun success(response: ClearBillResponse?) {
                            Log.v("InsuraceDataTag", "clearBill success result=" + response?.message)
                            // A reply after the screen has closed has nothing left to show.
                            if (context == null) return
                            Toast.makeText(requireContext(), response?.message ?: "", Toast.LENGTH_LONG).show()
                            getInsuranceData()
                        }

                        override fun failed(s: String?) {
                            Log.v("InsuraceDataTag", "clearBill failed error=$s")
                            // Network-level failures get a fixed connection message, while the
                            // error callback below shows the server's text instead.
                            handleFailer(s) {
                                clearBill()
                            }
                        }

                        override fun error(s: String?) {
                            Log.v("InsuraceDataTag", "clearBill error error=$s")
                            handleApiError(s) {
                                clearBill()
                            }
                        }

                        override fun start() {
                            Log.v("InsuraceDataTag", "clearBill start")
                            // Disabling here again also covers retries started from the dialog,
                            // where no button tap took place.
                            mView.findViewById<TextView>(R.id.btn_clear).isEnabled = false
                            mView.findViewById<ProgressBar>(R.id.loading).visible()
                        }

                        override fun end() {
                            Log.v("InsuraceDataTag", "clearBill end")
                            mView.findViewById<TextView>(R.id.btn_clear).isEnabled = true
                            mView.findViewById<ProgressBar>(R.id.loading).gone()
                        }

                })
        }
    }

    /**
     * Sends the absolute value of remainingCost, because handleData offers a deposit only when
     * remainingCost is zero or negative. For example, -250000 is sent as 250000.
     */
    fun deposit() {
        insuranceResult?.let {
            HttpRequest.getInstance(requireContext()).service.deposit(
                DepositRequest(it.remainingCost.absoluteValue), it.id,
                object : IHttpCallBack<ClearBillResponse> {

                    override fun success(response: ClearBillResponse?) {
                        Log.v("InsuraceDataTag", "DEPOSIT success result=" + response?.message)
                        if (context == null) return
                        Toast.makeText(requireContext(), response?.message ?: "", Toast.LENGTH_LONG).show()
                        getInsuranceData()
                    }

                    override fun failed(s: String?) {
                        Log.v("InsuraceDataTag", "DEPOSIT failed error=$s")
                        handleFailer(s) {
                            deposit()
                        }
                    }

                    override fun error(s: String?) {
                        Log.v("InsuraceDataTag", "DEPOSIT error error=$s")
                        handleApiError(s) {
                            deposit()
                        }
                    }

                    override fun start() {
                        Log.v("InsuraceDataTag", "DEPOSIT start")
                        mView.findViewById<TextView>(R.id.btn_deposit).isEnabled = false
                        mView.findViewById<ProgressBar>(R.id.loading).visible()
                    }

                    override fun end() {
                        Log.v("InsuraceDataTag", "DEPOSIT end")
                        mView.findViewById<TextView>(R.id.btn_deposit).isEnabled = true
                        mView.findViewById<ProgressBar>(R.id.loading).gone()
                    }

                })
        }
    }

    /**
     * Used for the first load, after each successful clear or deposit, and on retry. A missing
     * result shows the noInsurance label but leaves insuranceResult and the other views as they
     * were.
     */
    fun getInsuranceData() {
        HttpRequest.getInstance(requireContext()).service.getInsuranceData(object : IHttpCallBack<InsuranceResponse> {

            override fun success(response: InsuranceResponse?) {
                Log.i("InsuraceDataTag", "success result=" + response?.result + "}")
                if (context == null) return

                // handleData returns Unit, so the let block never yields null. The elvis branch
                // therefore runs only when response or its result is null.
                response?.result?.let {
                    insuranceResult = it
                    handleData(it)
                } ?: apply {
                    mView.findViewById<TextView>(R.id.noInsurance).visible()
                }
            }

            override fun failed(s: String?) {
                Log.i("InsuraceDataTag", "failed $s")
                handleFailer(s) {
                    getInsuranceData()
                }
            }

            override fun error(s: String?) {
                Log.i("InsuraceDataTag", "error $s")
                handleApiError(s) {
                    getInsuranceData()
                }
            }

            override fun start() {
                Log.i("InsuraceDataTag", "start")
                mView.findViewById<ProgressBar>(R.id.loading).visible()
            }

            override fun end() {
                Log.i("InsuraceDataTag", "end")
                mView.findViewById<ProgressBar>(R.id.loading).gone()
            }
        })
    }

    /**
     * The message s is ignored here and the fixed connection-error text is shown. Confirm reruns
     * fx, and cancel just closes the dialog.
     */
    private fun handleFailer(s: String?, fx: () -> Unit) {
        if (context == null) return
        ShowDialog.Builder(requireContext()).apply {
            setSubTitleText(getString(R.string.error_connection))
            setConfirmText("تلاش مجدد")
            setCancelable(true)
            setDialogListener(object : DialogListener {
                override fun onConfirmClick(extraInt: Int?, extraString: String?) {
                    fx.invoke()
                }

                override fun onCancelClick() {
                }
            })
        }.build().show()
    }

    private fun handleApiError(s: String?, fx: () -> Unit) {
        if (context == null) return
        ShowDialog.Builder(requireContext()).apply {
            // The server's text is shown unless it is null or the literal "EMPTY", in which case a
            // generic response message is used.
            setSubTitleText(if (s == null || s == "EMPTY") getString(R.string.response_connection) else s)
            setConfirmText("تلاش مجدد")
            setCancelable(true)
            setDialogListener(object : DialogListener {
                override fun onConfirmClick(extraInt: Int?, extraString: String?) {
                    fx.invoke()
                }

                override fun onCancelClick() {
                }
            })
        }.build().show()
    }

    /**
     * Fills every field of the screen from one result and then sets which action views are
     * visible. All amounts are formatted with Const.currencyFormat and suffixed with the rial
     * string.
     */
    private fun handleData(result: InsuranceResult) {
        val currency = requireContext().getString(R.string.rial)

        mView.findViewById<TextView>(R.id.credit).text =
            Const.currencyFormat(result.balance.toString()) + " " + currency

        // Only the first element of processDate's pair is used. A missing season or date, or a
        // null from processDate, leaves that end of the range empty.
        val date2_start = result.season?.startAt?.let { Const.processDate(it)?.first } ?: ""
        val date2_end = result.season?.endAt?.let { Const.processDate(it)?.first } ?: ""
        mView.findViewById<TextView>(R.id.date_2).text = "از: $date2_start تا: $date2_end"

        mView.findViewById<TextView>(R.id.cost).text =
            Const.currencyFormat(result.cost) + " " + currency

        mView.findViewById<TextView>(R.id.discount_percent).text = "%" + result.discountPercent

        mView.findViewById<TextView>(R.id.daily_payment).text =
            Const.currencyFormat(result.paymentPerDay) + " " + currency

        mView.findViewById<TextView>(R.id.payment).text =
            Const.currencyFormat(result.totalPaid) + " " + currency

        mView.findViewById<TextView>(R.id.sum_price).text =
            Const.currencyFormat(result.remainingCost) + " " + currency

        // A negative remainingCost is shown in the error color, while zero or positive is shown in
        // green.
        if (result.remainingCost < 0) {
            mView.findViewById<TextView>(R.id.sum_price).setTextColor(ContextCompat.getColor(requireContext(), R.color.error_color))
        } else {
            mView.findViewById<TextView>(R.id.sum_price).setTextColor(ContextCompat.getColor(requireContext(), R.color.green))
        }

        mView.findViewById<TextView>(R.id.name).text =
            (result.driver?.firstName ?: "") + " " + (result.driver?.lastName ?: "")

        mView.findViewById<TextView>(R.id.national_code).text =
            result.driver?.nationalIdNo ?: ""

        mView.findViewById<TextView>(R.id.persons).text =
            "${result.nUndertaking} نفر"

        mView.findViewById<TextView>(R.id.label_status).text =
            "وضعیت: ${result.getStatusText()}"

        // Status types outside 1 to 6 match no branch, so the action views keep whatever
        // visibility the previous render or the layout gave them.
        when (result.getStatusType()) {
            1 -> {
                mView.findViewById<TextView>(R.id.hint).visible()
                mView.findViewById<TextView>(R.id.label_deposit).visible()
                mView.findViewById<TextView>(R.id.btn_deposit).visible()
                mView.findViewById<TextView>(R.id.btn_clear).gone()

                // With status 1, a positive remainingCost hides the deposit offer. For example,
                // -120000 shows the deposit label with 120000 formatted, and 0 shows a deposit of
                // 0.
                if (result.remainingCost > 0) {
                    mView.findViewById<TextView>(R.id.label_deposit).gone()
                    mView.findViewById<TextView>(R.id.btn_deposit).gone()
                } else {
                    mView.findViewById<TextView>(R.id.label_deposit).visible()
                    mView.findViewById<TextView>(R.id.btn_deposit).visible()
                    mView.findViewById<TextView>(R.id.label_deposit).text =
                        getString(
                            R.string.label_deposit,
                            Const.currencyFormat(result.remainingCost.absoluteValue) + " " + currency
                        )
                }
            }
            in 2..3 -> {
                // Statuses 2 and 3 show only the hint, with no action buttons.
                mView.findViewById<TextView>(R.id.hint).visible()
                mView.findViewById<TextView>(R.id.btn_clear).gone()
                mView.findViewById<TextView>(R.id.label_deposit).gone()
                mView.findViewById<TextView>(R.id.btn_deposit).gone()
            }
            // Status 4 is the only case that shows the clear button, and it hides the hint and the
            // deposit offer.
            4 -> {
                mView.findViewById<TextView>(R.id.hint).gone()
                mView.findViewById<TextView>(R.id.label_deposit).gone()
                mView.findViewById<TextView>(R.id.btn_deposit).gone()
                mView.findViewById<TextView>(R.id.btn_clear).visible()
            }
            in 5..6 -> {
                // Statuses 5 and 6 hide the hint and every action view.
                mView.findViewById<TextView>(R.id.hint).gone()
                mView.findViewById<TextView>(R.id.label_deposit).gone()
                mView.findViewById<TextView>(R.id.btn_deposit).gone()
                mView.findViewById<TextView>(R.id.btn_clear).gone()
            }
        }

    }
}
