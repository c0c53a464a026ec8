/*
 * Lists NotificationItem entries, either only the unread ones or all of them, as chosen through
 * setData. Each row shows the message, a date line and an unread marker driven by readAt.
 */
package com.ixnevio.barsun_driver.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixnevio.barsun_driver.Extentions.gone
import com.ixnevio.barsun_driver.Extentions.visible
import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.Utils.Const
import com.ixnevio.barsun_driver.models.NotificationItem

import kotlinx.android.synthetic.main.notification_item.view.*

class NotificationRecyclerAdapter(var mContext: Context) :
    RecyclerView.Adapter<NotificationRecyclerAdapter.NotificationViewHolder>() {

    var data = mutableListOf<NotificationItem>()

    // The unread tab keeps the items unread at the time of the call; the old tab keeps them all.
    // The items are UserData's own objects, so a later readAt change shows on the next bind.
    fun setData(list: List<NotificationItem>, unreadMode: Boolean) {
        data.clear()
        data.addAll(if (unreadMode) list.filter { it.readAt == null } else list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        return NotificationViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.notification_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        holder.bind(position)
    }

    inner class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            val item = data[position]
            // A missing data block shows an empty message.
            itemView.notifMessage.text = item.data?.message ?: ""
            // A createdAt longer than 15 characters is split by Const.processDate into a date part
            // and a time part, which are shown with labels; shorter values are shown unchanged.
            if (item.createdAt.length > 15) {
                val dateAndTime = Const.processDate(item.createdAt)
                itemView.notifDate.text = "تاریخ:" + dateAndTime.first + " ساعت: " + dateAndTime.second
            } else
                itemView.notifDate.text = item.createdAt
            // The marker is visible only while readAt is null, which matches the filter used for
            // the unread tab.
            if (item.readAt == null) itemView.notifUnread.visible() else itemView.notifUnread.gone()
        }
    }
}
