/*
 * Shows a list of ItemDetail entries as rows, each inflated from detaile_item with its detailText
 * set to that entry's textValue. The list is read directly from the public data property, so any
 * caller that changes or reassigns it must notify the adapter itself.
 */
package com.ixnevio.barsun_driver.Adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.models.ItemDetail
import kotlinx.android.synthetic.main.detaile_item.view.*

class AdapterRecyclerDetail(var mContext: Context,var data:List<ItemDetail>): RecyclerView.Adapter<AdapterRecyclerDetail.DetailViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailViewHolder {
        return DetailViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.detaile_item,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        // Logs the list size every time RecyclerView asks for the count, which may happen several
        // times per layout pass.
        Log.i("currentServiceDetail" , "Adapter : list size= ${data.size}")
       return data.size
    }

    override fun onBindViewHolder(holder: DetailViewHolder, position: Int) {
        holder.bind(position)
    }

    inner class DetailViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        fun bind(position: Int) {
            itemView.detailText.text=data[position].textValue
        }

    }
}
