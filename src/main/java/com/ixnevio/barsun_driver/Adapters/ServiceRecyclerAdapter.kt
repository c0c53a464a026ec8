/*
 * Shows a list of ServiceDetail records as item_trip_history rows and reports row taps to an
 * optional ServiceClickListener. setReportData replaces the adapter's list and redraws every row.
 * onBindViewHolder passes only the position, and the inner holder reads the record from the
 * adapter's shared data list. The isClosed flag, fixed when the adapter is built, decides whether
 * each row also shows a filled-in price breakdown.
 */
package com.ixnevio.barsun_driver.Adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.ixnevio.barsun_driver.Extentions.gone
import com.ixnevio.barsun_driver.Extentions.visible
import com.ixnevio.barsun_driver.Interfaces.ServiceClickListener
import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.Utils.Const
import com.ixnevio.barsun_driver.user_data.ServiceDetail

import kotlinx.android.synthetic.main.item_trip_history.view.*

class ServiceRecyclerAdapter(
    var mContext: Context,
    var isClosed: Boolean,
    var serviceClickListener: ServiceClickListener? = null
) : RecyclerView.Adapter<ServiceRecyclerAdapter.ServiceViewHolder>() {


    // Shared with every ServiceViewHolder through the inner class and indexed by adapter position,
    // so it should change only through setReportData, which also refreshes the rows.
    var data = mutableListOf<ServiceDetail>()


    // Clearing and then copying means the adapter keeps its own list instead of the caller's list
    // object, and an empty argument leaves an empty list.
    fun setReportData(data: List<ServiceDetail>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }


    // attachToRoot is false because RecyclerView adds the row to its parent itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_trip_history, parent, false)
        return ServiceViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ServiceViewHolder, position: Int) {
        holder.bind(position)
    }


    inner class ServiceViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Every field is set on each bind, because recycled rows would otherwise keep text,
         * visibility and listeners from the record they showed before.
         */
        fun bind(position: Int) {
            itemView.txt_from.text =
                mContext.getText(R.string.base).toString() + "  " + data[position].address
            // With no destinations, or no address on the last one, only the label is shown.
            itemView.txt_dest.text =
                mContext.getText(R.string.dest).toString() + "  " + (data[position].destinations.lastOrNull()?.address ?: "")
            itemView.txt_detaile.text =
                mContext.getText(R.string.type).toString() + "  " + data[position].cargoType
            itemView.txt_status.text = "نام مشتری: " + data[position].fullName

            itemView.bimePrice.text =
                "بیمه: " + Const.currencyFormat(data[position].insuranceAmount) + " " + mContext.getString(
                    R.string.rial
                )

            itemView.basePrice.text = "قیمت پایه: " + Const.currencyFormat(data[position].cost) + " " + mContext.getString(R.string.rial)



            Log.i("sentATTgDEbug", "date:***" + data[position].sentAt + "***")
            // A sentAt of ten or fewer characters is not passed to processDate, and the date text
            // is set to empty instead of being left from a recycled row.
            if (data[position].sentAt.length > 10) {
                // processDate returns a pair: first is shown after the date label and second after
                // the time label.
                val dateAndTime = Const.processDate(data[position].sentAt)
                itemView.txtDate.text ="تاریخ:" +dateAndTime.first + " ساعت: " + dateAndTime.second

            } else
                itemView.txtDate.text ="" +""


            Log.i("BuxFixPart1", "setExtraInfoData: isRainy=" + data[position].isRainy + " traffic=" + data[position].isTraffic)

            // Both weather flags set visibility in both directions, so a recycled row never shows
            // a badge that the current record does not have.
            itemView.rainy.visibility = if (data[position].isRainy) View.VISIBLE else View.GONE
            itemView.traffic.visibility = if (data[position].isTraffic) View.VISIBLE else View.GONE

            itemView.rainy.setOnClickListener {
                Toast.makeText(mContext, "افزایش موقت قیمت به علت شرایط بارانی",Toast.LENGTH_LONG).show()
            }

            itemView.traffic.setOnClickListener {
                Toast.makeText(mContext, "افزایش موقت قیمت به علت شرایط ترافیکی",Toast.LENGTH_LONG).show()
            }




            itemView.title.text = data[position].address.toString()

            // Each bind starts with the details collapsed and the matching label, even if the
            // recycled row was left expanded.
            itemView.detailLayout.gone()
            itemView.txtMore.text = "جزییات بیشتر"
            itemView.txtServiceId.text = "کد پیگیری سرویس: " + data[position].id
            // The lambda uses the position captured at bind time, so it looks up data[position]
            // only when tapped.
            itemView.rootService.setOnClickListener {
                serviceClickListener?.onServiceClick(data[position])
            }

            // Both branches hide detail_items_1 and its line. The branches differ only in layout8,
            // which is shown and filled with the cost breakdown only for closed services.
            if (!isClosed) {
                itemView.detail_items_1.gone()
                itemView.detail_items_line.gone()
                itemView.layout8.gone()
            } else {
                itemView.detail_items_1.gone()
                itemView.detail_items_line.gone()
                itemView.layout8.visible()
                itemView.bPrice_0.text =
                    Const.currencyFormat(data[position].cost) + " " + mContext.getString(R.string.rial)
                itemView.bPrice_1.text =
                    Const.currencyFormat(data[position].laborCostUpdated) + " " + mContext.getString(
                        R.string.rial
                    )
                itemView.discountFromCompany.text =
                    Const.currencyFormat(data[position].discountAmount) + " " + mContext.getString(
                        R.string.rial
                    )
                itemView.insuranceItem.text =
                    Const.currencyFormat(data[position].insuranceAmount) + " " + mContext.getString(
                        R.string.rial
                    )
                itemView.gross_income_item.text =
                    Const.currencyFormat(data[position].grossIncome) + " " + mContext.getString(R.string.rial)
                itemView.driver_commission_amount.text =
                    Const.currencyFormat(data[position].driverCommissionAmount) + " " + mContext.getString(
                        R.string.rial
                    )
                itemView.sumForClient.text =
                    Const.currencyFormat(data[position].discountedAmount) + " " + mContext.getString(
                        R.string.rial
                    )
            }

            // Toggles the expanded details section
            itemView.more.setOnClickListener {
                // The toggle reads the current visibility, so one tap expands the section and the
                // next collapses it, swapping the label text each time.
                if (itemView.detailLayout.visibility == View.VISIBLE) {
                    itemView.detailLayout.gone()
                    itemView.txtMore.text = "جزییات بیشتر"
                } else {
                    itemView.detailLayout.visible()
                    itemView.txtMore.text = "جزییات کمتر"
                }

            }
        }
    }

}
