/*
 * Shows a driver's earnings for one of three periods, chosen with three cards, as summary text and
 * a column chart. The shared field reportType picks which report to read from the UserData
 * singleton, which request type to send, which card is highlighted and how the X labels are
 * formatted. updateReportType highlights the chosen card and either binds the cached report or
 * starts getReportData. The success callback runs bindData again, which reads UserData afresh,
 * fills the earning, commission and trip texts, and then calls generateDailyData to rebuild the
 * chart. A failed request shows a dialog whose confirm button repeats the same request.
 */
package com.ixnevio.barsun_driver.Fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.cardview.widget.CardView

import com.ixnevio.barsun_driver.BaseClasses.BaseMainFragment
import com.ixnevio.barsun_driver.Extentions.gone
import com.ixnevio.barsun_driver.Extentions.visible
import com.ixnevio.barsun_driver.Interfaces.DialogListener
import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.Utils.Const
import com.ixnevio.barsun_driver.Utils.ShowDialog
import com.ixnevio.barsun_driver.Utils.TextViewWithFont
import com.ixnevio.barsun_driver.server.HttpRequest
import com.ixnevio.barsun_driver.server.IHttpCallBack
import com.ixnevio.barsun_driver.user_data.UserData

import ir.drarator.linegraph.ChartEntity

import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener
import lecho.lib.hellocharts.model.Axis
import lecho.lib.hellocharts.model.AxisValue
import lecho.lib.hellocharts.model.Column
import lecho.lib.hellocharts.model.ColumnChartData
import lecho.lib.hellocharts.model.SubcolumnValue
import lecho.lib.hellocharts.view.ColumnChartView

class PaymentFragment : BaseMainFragment() {

    /**
     * Eleven zero values that onCreateView wraps in a ChartEntity with id -1.
     */
    private val graph1 = floatArrayOf(0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f)

    /**
     * Holds the chart data built by the latest generateDailyData run; each run replaces it
     * completely.
     */
    private var data: ColumnChartData? = null
    /**
     * reset() restores these display flags; of them, only hasLabelForSelected reaches the chart,
     * through isValueSelectionEnabled.
     */
    private var hasAxes = true
    private var hasAxesNames = false
    private var hasLabels = false
    private var hasLabelForSelected = false
    private var dataType = 0
    /**
     * 1 is daily ("today"), 2 is weekly ("lastWeek") and 3 is "lastSixMonths"; the default of 1
     * makes the first screen show the daily report.
     */
    private var reportType=1

    companion object {
        /**
         * Persian calendar month names with an empty entry at index 0, so a numeric month from a
         * report indexes this array directly: X "7" selects the seventh name.
         */
        val months:Array<String> = arrayOf("","فروردین","اردیبهشت","خرداد",
                "تیر","مرداد","شهریور","مهر","آبان","آذر","دی","بهمن","اسفند")
        @JvmStatic
        fun newInstance() = PaymentFragment().apply {
            arguments = Bundle()
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView=inflater.inflate(R.layout.fragment_payment, container, false)
        // Must run after rootView is assigned, because updateReportType looks up the cards and
        // texts inside it.
        updateReportType()


        // Each touched column shows its value in a toast through ValueTouchListener.
        rootView.findViewById<ColumnChartView>(R.id.chart).onValueTouchListener = ValueTouchListener()


        val tempData=ChartEntity(-1,graph1)

        val list1=ArrayList<ChartEntity>()
        list1.add(tempData)


        // reportType is set before updateReportType runs because that method reads it to choose
        // the report, the request and the highlighted card.
        rootView.findViewById<CardView>(R.id.daylyCard).setOnClickListener {
            reportType=1
            updateReportType()
        }
        rootView.findViewById<CardView>(R.id.monthlyCard).setOnClickListener {
            reportType=2
            updateReportType()
        }
        rootView.findViewById<CardView>(R.id.montly3Card).setOnClickListener {
            reportType=3
            updateReportType()
        }


        return rootView
    }


    /**
     * Returns without touching the chart if the selected report or its data list is null, so the
     * previous chart stays on screen. Each report entry becomes one column holding a single
     * subcolumn.
     */
    private fun generateDailyData() {
        val data=when(reportType){
            1->{
                UserData.getInstance().dailyReport
            }
            2->{
                UserData.getInstance().weeklyReport
            }
            3->{
                UserData.getInstance().monthlyReport
            }
            else->{
                UserData.getInstance().dailyReport
            }
        }?:return
        val reports= data.data?:return
        val columns = ArrayList<Column>()
        val axisValuesX=ArrayList<AxisValue>()
        val axisValuesY=ArrayList<AxisValue>()

        // loop on report to fill columns
        for (j in reports.indices) {
            val values = ArrayList<SubcolumnValue>()

            values.add(SubcolumnValue(reports[j].earning.toFloat(),
                    when {
                        // isMax is checked before isMin, so an entry flagged as both is drawn
                        // green; unflagged entries use the indicator color.
                        reports[j].isMax -> mContext.resources.getColor(R.color.green)
                        reports[j].isMin -> mContext.resources.getColor(R.color.error_color)
                        else -> mContext.resources.getColor(R.color.indiactor)
                    }
            ))

            // Type 1 uses X as it is, type 2 drops X's first five characters (a ten-character X
            // keeps its last five), and type 3 parses X as a month number; a non-numeric X or one
            // outside 0..12 throws there.
            val txt=when(reportType){
                1->{
                    reports[j].X
                }
                2->{
                    reports[j].X.substring(5,reports[j].X.length)
                }
                3->{
                    months[reports[j].X.toInt()]
                }
                else->{
                    reports[j].X
                }
            }
            // The X position is the column index j, so label j sits under column j.
            val axv= AxisValue(j.toFloat()).setLabel(txt)
            axisValuesX.add(axv)

            columns.add(Column(values).apply { setHasLabels(true); setHasLabelsOnlyForSelected(false) })
        }

        // loop for Y value
        var i =0
        // Y labels start at 0 and step by 200000 while below maxValue: a maxValue of 500000 gives
        // 0, 200000 and 400000, and a maxValue of 0 or less gives no labels.
        while (i < data.maxValue) {
            axisValuesY.add(AxisValue(i.toFloat()).setLabel(Const.currencyFormat(i)))
            i += 200000
        }

        this.data =ColumnChartData(columns)

        val axisX=Axis(axisValuesX).setHasLines(true)
        val axisY=Axis(axisValuesY).setHasLines(true)

        this.data?.axisXBottom = axisX

        this.data?.axisYLeft = axisY
        // Assigning the new data to the view replaces whatever the chart showed before.
        rootView.findViewById<ColumnChartView>(R.id.chart).columnChartData = this.data
    }

    // MARK: for reset Graph
    private fun reset() {
        hasAxes = true
        hasAxesNames = true
        hasLabels = false
        hasLabelForSelected = false
        dataType = 0
        // Value selection is switched off here because hasLabelForSelected was just set to false.
        rootView.findViewById<ColumnChartView>(R.id.chart).isValueSelectionEnabled = hasLabelForSelected
    }

    //MAKE LISTENER FOR ITEMS
    private inner class ValueTouchListener : ColumnChartOnValueSelectListener {
        /**
         * The value is truncated to an int before currencyFormat, so any fractional part is
         * dropped from the toast.
         */
        override fun onValueSelected(columnIndex: Int, subcolumnIndex: Int, value: SubcolumnValue) {
            Toast.makeText(mContext, "میزان درآمد شما : " + Const.currencyFormat(value.value.toInt()) + " ریال ", Toast.LENGTH_SHORT).show()
        }

        /**
         * Deselection needs no action, since the toast has already been shown.
         */
        override fun onValueDeselected() {

        }
    }


    /**
     * A reportType outside 1..3 matches no branch, so nothing is loaded or recolored. In every
     * branch the selected card turns white with PColor text and the other two get the reverse
     * colors.
     */
    private fun updateReportType() {
        when(reportType){
            1->{
                // A missing report triggers a request and the text is filled later by its success
                // callback; otherwise the cached report is bound right away.
                if (UserData.getInstance().dailyReport==null){
                    getReportData("today")
                }else{
                    bindData()
                }
                rootView.findViewById<CardView>(R.id.daylyCard).setCardBackgroundColor(mContext.resources.getColor(R.color.color_white))
                rootView.findViewById<CardView>(R.id.monthlyCard).setCardBackgroundColor(mContext.resources.getColor(R.color.PColor))
                rootView.findViewById<CardView>(R.id.montly3Card).setCardBackgroundColor(mContext.resources.getColor(R.color.PColor))
                rootView.findViewById<TextViewWithFont>(R.id.daylyTxt).setTextColor(mContext.resources.getColor(R.color.PColor))
                rootView.findViewById<TextViewWithFont>(R.id.monthlyTxt).setTextColor(mContext.resources.getColor(R.color.color_white))
                rootView.findViewById<TextViewWithFont>(R.id.montly3Txt).setTextColor(mContext.resources.getColor(R.color.color_white))

            }
            2->{
                if (UserData.getInstance().weeklyReport==null){
                    getReportData("lastWeek")
                }else{
                    bindData()
                }
                rootView.findViewById<CardView>(R.id.daylyCard).setCardBackgroundColor(mContext.resources.getColor(R.color.PColor))
                rootView.findViewById<CardView>(R.id.monthlyCard).setCardBackgroundColor(mContext.resources.getColor(R.color.color_white))
                rootView.findViewById<CardView>(R.id.montly3Card).setCardBackgroundColor(mContext.resources.getColor(R.color.PColor))
                rootView.findViewById<TextViewWithFont>(R.id.daylyTxt).setTextColor(mContext.resources.getColor(R.color.color_white))
                rootView.findViewById<TextViewWithFont>(R.id.monthlyTxt).setTextColor(mContext.resources.getColor(R.color.PColor))
                rootView.findViewById<TextViewWithFont>(R.id.montly3Txt).setTextColor(mContext.resources.getColor(R.color.color_white))

            }
            3->{
                if (UserData.getInstance().monthlyReport==null){
                    getReportData("lastSixMonths")
                }else{
                    bindData()
                }
                rootView.findViewById<CardView>(R.id.daylyCard).setCardBackgroundColor(mContext.resources.getColor(R.color.PColor))
                rootView.findViewById<CardView>(R.id.monthlyCard).setCardBackgroundColor(mContext.resources.getColor(R.color.PColor))
                rootView.findViewById<CardView>(R.id.montly3Card).setCardBackgroundColor(mContext.resources.getColor(R.color.color_white))
                rootView.findViewById<TextViewWithFont>(R.id.daylyTxt).setTextColor(mContext.resources.getColor(R.color.color_white))
                rootView.findViewById<TextViewWithFont>(R.id.monthlyTxt).setTextColor(mContext.resources.getColor(R.color.color_white))
                rootView.findViewById<TextViewWithFont>(R.id.montly3Txt).setTextColor(mContext.resources.getColor(R.color.PColor))
            }
        }
    }

    /**
     * Checks for null again because it is also called from the request's success callback. If the
     * report is still null there, it asks for the same report again.
     */
    private fun bindData() {
        Log.i("performanceResult","bind Data called ")
        when(reportType){
            1->{
                if(UserData.getInstance().dailyReport==null){
                    getReportData("today")
                }else{
                    val reportData=UserData.getInstance().dailyReport
                    rootView.findViewById<TextViewWithFont>(R.id.txt_earning)
                            .setText(StringBuilder().append(Const.currencyFormat(reportData?.earning)).append(" ").append(mContext.getString(R.string.rial)).toString())//earning
                    rootView.findViewById<TextViewWithFont>(R.id.txt_commission)
                            .setText(StringBuilder().append(Const.currencyFormat(reportData?.commission)).append(" ").append(mContext.getString(R.string.rial)).toString())//commission
                    rootView.findViewById<TextViewWithFont>(R.id.txt_trip)
                            .setText(StringBuilder().append(reportData?.trips).append(" سفر ").toString())//trip
                }
            }
            2->{
                if(UserData.getInstance().weeklyReport==null){
                    getReportData("lastWeek")
                }else{
                    val reportData=UserData.getInstance().weeklyReport
                    rootView.findViewById<TextViewWithFont>(R.id.txt_earning)
                            .setText(StringBuilder().append(Const.currencyFormat(reportData?.earning)).append(" ").append(mContext.getString(R.string.rial)).toString())
                    rootView.findViewById<TextViewWithFont>(R.id.txt_commission)
                            .setText(StringBuilder().append(Const.currencyFormat(reportData?.commission)).append(" ").append(mContext.getString(R.string.rial)).toString())
                    rootView.findViewById<TextViewWithFont>(R.id.txt_trip)
                            .setText(StringBuilder().append(reportData?.trips).append(" سفر ").toString())
                }
            }
            3->{
                if(UserData.getInstance().monthlyReport==null){
                    getReportData("lastSixMonths")
                }else{
                    val reportData=UserData.getInstance().monthlyReport
                    rootView.findViewById<TextViewWithFont>(R.id.txt_earning)
                            .setText(StringBuilder().append(Const.currencyFormat(reportData?.earning)).append(" ").append(mContext.getString(R.string.rial)).toString())
                    rootView.findViewById<TextViewWithFont>(R.id.txt_commission)
                            .setText(StringBuilder().append(Const.currencyFormat(reportData?.commission)).append(" ").append(mContext.getString(R.string.rial)).toString())
                    rootView.findViewById<TextViewWithFont>(R.id.txt_trip)
                            .setText(StringBuilder().append(reportData?.trips).append(" سفر ").toString())
                }
            }
        }
        // Always called last, even after only starting a request; in that case generateDailyData
        // finds the report null and returns early.
        generateDailyData()

    }

    //getting Report data from server
    fun getReportData(type:String) {
        // The response object is ignored; bindData re-reads the report from UserData.
        HttpRequest.getInstance(mContext).report.getPerformance(type,object :IHttpCallBack<Any> {
            override fun success(response: Any?) {
                Log.i("performanceResult","success")
                // Rebinding uses the current reportType, which may differ from type if the user
                // switched cards while the request was running.
                bindData()
            }

            override fun failed(s: String?) {
                Log.i("performanceResult","failed:"+s)
                // A failed request offers a retry dialog; confirming sends the same type again,
                // and cancel only closes the dialog.
                ShowDialog.Builder(mContext).apply{
                    setSubTitleText(mContext.getString(R.string.error_connection))
                    setConfirmText("تلاش مجدد")
                    setCancelable(true)
                    setDialogListener(object :DialogListener {
                        override fun onConfirmClick(extraInt: Int?, extraString: String?) {
                            getReportData(type)
                        }

                        // Cancel just closes the dialog, so the screen keeps its previous texts
                        // and chart.
                        override fun onCancelClick() {

                        }
                    })
                }.build().show()
            }

            override fun error(s: String?) {
                Log.i("performanceResult","error:"+s)
                ShowDialog.Builder(mContext).apply{
                    // An "EMPTY" or null message falls back to the generic response message; any
                    // other text from the server is shown as it is.
                    setSubTitleText(if (s == "EMPTY" || s == null) mContext.getString(R.string.response_connection) else s)
                    setConfirmText("تلاش مجدد")
                    setCancelable(true)
                    setDialogListener(object :DialogListener {
                        override fun onConfirmClick(extraInt: Int?, extraString: String?) {
                            getReportData(type)
                        }

                        override fun onCancelClick() {

                        }
                    })
                }.build().show()
            }

            // start and end show and hide the loading indicator around each request, including
            // retries.
            override fun start() {
                Log.i("performanceResult","start for type :"+type)
                rootView.findViewById<ProgressBar>(R.id.loading).visible()
            }

            // Hides the loading indicator once the request finishes, whatever its result.
            override fun end() {
                Log.i("performanceResult","end for type :"+type)
                rootView.findViewById<ProgressBar>(R.id.loading).gone()
            }
        })
    }
}
