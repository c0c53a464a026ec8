/*
 * Lists reserved services as expandable cards showing base address, sender, cargo type, formatted
 * fare, tracking id, phone numbers and a nested list of destinations. setData replaces the whole
 * list and redraws every row, and each visible row is then filled through
 * ReservedServiceViewHolder.bind. Tapping a row's activate control passes that reserve to the
 * ReservedServiceClick listener, but only when UserData reports the NONE service state.
 */
package com.ixnevio.barsun_driver.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixnevio.barsun_driver.Extentions.gone
import com.ixnevio.barsun_driver.Extentions.visible
import com.ixnevio.barsun_driver.Interfaces.ReservedServiceClick
import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.Utils.Const
import com.ixnevio.barsun_driver.enums.AppState
import com.ixnevio.barsun_driver.user_data.ReservedServiceDetail
import com.ixnevio.barsun_driver.user_data.UserData
import kotlinx.android.synthetic.main.reserved_item.view.*

class AdapterRecyclerReserved(context: Context,serviceClickListener: ReservedServiceClick):
    RecyclerView.Adapter<AdapterRecyclerReserved.ReservedServiceViewHolder>() {
    var mContext: Context = context
    var reservedData = mutableListOf<ReservedServiceDetail>()
    var serviceClickListener:ReservedServiceClick=serviceClickListener

    // Clears and refills the same list object instead of replacing it, then requests a full
    // refresh because no per-item difference is computed; an empty input leaves the list empty.
    fun setData(data: List<ReservedServiceDetail>) {
        this.reservedData.clear()
        reservedData.addAll(data)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReservedServiceViewHolder {
        return ReservedServiceViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.reserved_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ReservedServiceViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return reservedData.size
    }

    inner class ReservedServiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            val data=reservedData[position]
            itemView.txtBase.text =
                itemView.context.getString(R.string.base) + " " + data.address
            // Each bind builds a new DestinationAdapter and layout manager for the nested list, so
            // a recycled row never keeps the previous service's destinations; no click listener is
            // passed, so tapping a destination here does nothing.
            itemView.destinationRecycler.adapter = DestinationAdapter(
                itemView.context,
                data.destinations
            )
            itemView.destinationRecycler.layoutManager = LinearLayoutManager(itemView.context)
            itemView.txtSender.text =
                itemView.context.getString(R.string.sender) + " " + data.fullName
            itemView.txtType.text =
                itemView.context.getString(R.string.type) + " " + data.cargoType
            itemView.txtPrice.text = "مبلغ کرایه: ${Const.currencyFormat(data.amount)} ریال "
            itemView.txtServiceId.text="کد پیگیری سرویس: ${data.id}"
            itemView.txtCall1.text = "شماره تماس: ${data.tel} "
            // Both branches set visibility explicitly because rows are recycled: a row that last
            // showed a second number must hide it again when tel2 is null.
            if (data.tel2 != null) {
                itemView.txtCall2.text = "شماره تماس: ${data.tel2} "
                itemView.call2Line.visible()
                itemView.call2Layout.visible()
            }else{
                itemView.call2Line.gone()
                itemView.call2Layout.gone()
            }

            // a reserve can only be activated while no service is running
            itemView.active.setOnClickListener {
                if (UserData.getInstance().serviceStatus==AppState.NONE) {
                    serviceClickListener?.let {
                        it.activeReserve(data)
                    }
                }
            }

            // toggles the extra details section
            itemView.txtMore.setOnClickListener {
                if (itemView.moreLayout.visibility==View.VISIBLE) {
                    itemView.moreLayout.gone()
                    itemView.txtMore.text="جزییات بیشتر"
                }else{
                    itemView.moreLayout.visible()
                    itemView.txtMore.text="جزییات کمتر"
                }
            }
            // Every bind collapses the details section and resets its label, so one service's
            // expanded state is not carried into a recycled row showing another service.
            itemView.moreLayout.gone()
            itemView.txtMore.text="جزییات بیشتر"

            itemView.reserveInfo.text=data.reservedForString
        }

    }
}
