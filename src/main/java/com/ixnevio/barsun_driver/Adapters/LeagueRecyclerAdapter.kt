/*
 * Shows a ranking list of RankModel items. resetAdapter swaps in a new list and rebinds
 * everything. Each row is either a placeholder for skipped ranks or a full row with rank, name,
 * score, highlight and avatar.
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
import com.ixnevio.barsun_driver.server.Responses.RankModel
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.league_item.view.*

class LeagueRecyclerAdapter(var mContext: Context) :
    RecyclerView.Adapter<LeagueRecyclerAdapter.LeagueViewHolder>() {

    var data = mutableListOf<RankModel>()

    // The caller's items are copied into data, so adding to or removing from the caller's list
    // does not change what is shown until the next reset.
    fun resetAdapter(list: List<RankModel>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LeagueViewHolder {
        return LeagueViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.league_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: LeagueViewHolder, position: Int) {
        holder.bind(position)
    }

    inner class LeagueViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            val item = data[position]
            // A row that is not of type "row" stands for the skipped ranks and shows only "…".
            if (item.isEtc()) {
                itemView.leagueRow.gone()
                itemView.leagueEtc.visible()
                return
            }
            // Both views are set back because holders are recycled; a holder that last showed the
            // placeholder would otherwise keep the full row hidden.
            itemView.leagueEtc.gone()
            itemView.leagueRow.visible()
            itemView.leagueRank.text = "${item.getRank()}"
            itemView.leagueName.text = item.rankData?.name ?: ""
            // A missing score shows as 0.
            itemView.leagueScore.text = "${item.rankData?.score ?: 0} امتیاز "
            // The driver's own row is highlighted.
            itemView.leagueRoot.setBackgroundColor(
                mContext.resources.getColor(if (item.rankData?.highlighted == true) R.color.light_gray else R.color.color_white)
            )
            // The avatar is loaded only for a non-blank url; otherwise no load is started.
            if (item.rankData?.avatar.isNullOrBlank().not())
                Picasso.with(mContext).load(item.rankData?.avatar).into(itemView.leagueAvatar)
        }
    }
}
