/*
 * Lists a service's destinations, labelling each row with the dest2 string, a 1-based number when
 * there is more than one destination, and the address. An optional DestinationClickListener
 * receives the tapped row's position, and when one is supplied the row text is also drawn in
 * white.
 */
package com.ixnevio.barsun_driver.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.user_data.DestinationsItem
import kotlinx.android.synthetic.main.destination_item.view.*

class DestinationAdapter(var context: Context, var destinations: List<DestinationsItem?>, var clickListener:DestinationClickListener?=null):
    RecyclerView.Adapter<DestinationAdapter.DestinationViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DestinationViewHolder {
        return DestinationViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.destination_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: DestinationViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return destinations.size
    }

    inner class DestinationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            // For three destinations the second row reads dest2 + " 2 : " + address; a single
            // destination gets no number, and a null item shows "null" as its address.
            itemView.destinationName.text =
                context.getString(R.string.dest2)+
                        (if (destinations.size > 1) " ${position + 1}" else "") + " : ${destinations[position]?.address}"
            // The click handler is attached on every bind, but it does nothing when clickListener
            // is null.
            itemView.rootDestination.setOnClickListener {
                clickListener?.onDestinationClickListener(position)
            }
            if(clickListener!=null){
                itemView.destinationName.setTextColor(context.resources.getColor(R.color.white))
            }
        }
    }

    interface DestinationClickListener{
        fun onDestinationClickListener(index:Int)
    }
}
