/*
 * Rebuilds the shared notification list in UserData from the parsed result and counts the unread
 * entries. process clears the list, wraps each parsed item in a NotificationItem and then
 * publishes the unread count, so after each call UserData holds only this response's
 * notifications.
 */
package com.ixnevio.barsun_driver.server.Responses

import android.content.Context
import android.util.Log
import com.ixnevio.barsun_driver.models.NotificationItem
import com.ixnevio.barsun_driver.server.BaseResponse
import com.ixnevio.barsun_driver.server.RoboPojo.notification.NotificationResult
import com.ixnevio.barsun_driver.user_data.UserData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NotificationResponse : BaseResponse<Any>() {
    protected override fun innerValidate(context: Context, message: String): Boolean {
        return true
    }

    override fun process(): Boolean {
        Log.i(
            "notifProcess", "CAlled ")
        var unread = 0
        // The list is cleared before the null check, so a missing result or missing data leaves an
        // empty list and an unread count of zero.
        UserData.getInstance().notificationList.clear()
        if (notificationResult != null && notificationResult!!.data != null) {
            for (i in 0 until notificationResult!!.data!!.size) {
                // An item with no readAt counts as unread; for example, three items with one null
                // readAt give unread = 1.
                if (notificationResult!!.data!![i].readAt == null) {
                    unread++
                }
                UserData.getInstance().notificationList.add(NotificationItem(notificationResult!!.data!![i]))
            }
        }
        UserData.getInstance().unreadMessages = unread
        return true
    }

    @SerializedName("result")
    @Expose
    private val notificationResult:NotificationResult? = null

}
