/*
 * Binds a list of ClosingItemsModel to RecyclerView rows, each with a radio button and a
 * description field. Selection and typed text are stored directly in the models. A tap clears
 * isSelected on every item, sets it on the tapped one and rebinds the whole list, and
 * getSelectedItem reads the flag back. The text watcher writes into whichever model the holder is
 * bound to at that moment.
 */
package com.ixnevio.barsun_driver.Adapters

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import com.ixnevio.barsun_driver.Extentions.gone
import com.ixnevio.barsun_driver.Extentions.visible
import com.ixnevio.barsun_driver.R
import com.ixnevio.barsun_driver.models.ClosingItemsModel

/**
 * The reasons for leaving the queue, one of them selected at a time. The selected reason with
 * descriptionEnable shows a text field whose text becomes its description.
 */
class ClosingItemAdapter(var context: Context, var items: List<ClosingItemsModel>) :
    RecyclerView.Adapter<ClosingItemAdapter.ClosingViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClosingViewHolder {
        return ClosingViewHolder(LayoutInflater.from(context).inflate(R.layout.closing_item, parent, false))
    }

    override fun onBindViewHolder(holder: ClosingViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Returns the first selected item, or null before any tap.
     */
    fun getSelectedItem(): ClosingItemsModel? {
        return items.firstOrNull { it.isSelected }
    }

    inner class ClosingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val radio = itemView.findViewById<RadioButton>(R.id.closingRadio)
        private val desc = itemView.findViewById<EditText>(R.id.closingDesc)
        private var item: ClosingItemsModel? = null

        init {
            desc.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    item?.description = s.toString()
                }
            })
            // Clearing every item first keeps at most one selected. notifyDataSetChanged then
            // unchecks the old radio and shows or hides each description field.
            val select = View.OnClickListener {
                items.forEach { it.isSelected = false }
                item?.isSelected = true
                notifyDataSetChanged()
            }
            radio.setOnClickListener(select)
            itemView.findViewById<View>(R.id.closingRoot).setOnClickListener(select)
        }

        fun bind(closingItem: ClosingItemsModel) {
            // item is cleared before setText, because the watcher fires on setText. Without this,
            // the recycled holder would copy this row's text into the model it showed before.
            item = null
            radio.text = closingItem.text
            radio.isChecked = closingItem.isSelected
            desc.setText(closingItem.description)
            if (closingItem.descriptionEnable && closingItem.isSelected) desc.visible() else desc.gone()
            item = closingItem
        }
    }
}
