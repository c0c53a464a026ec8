/*
 * Rebuilds the shared closingItems list from the received items, marking the first one, and ends
 * the list with one fixed extra entry. When no items arrive, the existing list is left as it was.
 */
package com.ixnevio.barsun_driver.server.Responses

import android.content.Context
import android.util.Log

import com.ixnevio.barsun_driver.models.ClosingItemsModel
import com.ixnevio.barsun_driver.server.BaseResponse
import com.ixnevio.barsun_driver.server.POJO.ClosingItemPojo
import com.ixnevio.barsun_driver.user_data.UserData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ClosingItemResponse : BaseResponse<Any>() {
    @Expose
    @SerializedName("result")
    var items: List<ClosingItemPojo>? = null
        private set


    override fun innerValidate(context: Context?, message: String?): Boolean {
        return true
    }

    override fun process(): Boolean {
        if( items != null) {
            // Clearing first keeps repeated responses from piling up duplicate entries.
            UserData.instance.closingItems.clear()
            Log.i("getClosingItems"," Process items size =" + items!!.size)
            items?.let {
                for(i in it.indices) {
                    // i==0 sets the fourth flag only on the first item. With three items, indices
                    // 0, 1 and 2 give true, false, false.
                    UserData.instance.closingItems.add(ClosingItemsModel(it[i].id,it[i].name,false ,i==0))
                }
                // The trailing entry has its third flag true, unlike the received items. Three
                // items therefore yield four entries, and an empty list yields just this one.
                UserData.instance.closingItems.add(ClosingItemsModel(2561, "موارد دیگر", true, false, ""))
            }
        } else {
            Log.i("getClosingItems"," Process items is null" )
        }

        return true
    }


}
