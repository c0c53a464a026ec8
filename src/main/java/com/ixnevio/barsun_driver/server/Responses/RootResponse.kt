/*
 * Stores the parsed route result in UserData as a new Root, which replaces any earlier one, and
 * logs the first route's coordinates.
 */
package com.ixnevio.barsun_driver.server.Responses

import android.content.Context
import android.util.Log
import com.ixnevio.barsun_driver.server.BaseResponse
import com.ixnevio.barsun_driver.server.RoboPojo.root.RootResult
import com.ixnevio.barsun_driver.user_data.UserData
import com.ixnevio.barsun_driver.user_data.root.Root
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RootResponse : BaseResponse<Any>() {
    @SerializedName("result")
    @Expose
    private val rootResult: RootResult? = null

    override fun process(): Boolean {
        if (rootResult != null) {
            // This logs only the first route. A null or empty routes list gives null.
            Log.i("rootResultInit", " size = "+rootResult!!.routes?.getOrNull(0)?.geometry?.coordinates?.size)
            // A Root is built only from a non-null result, so a missing result keeps the previous
            // root in UserData.
            UserData.getInstance().root = Root(rootResult)
            Log.i("rootResultInit","rootResultInit2=" +rootResult.routes?.getOrNull(0)?.geometry?.coordinates + " " )
        } else {
            Log.i("rootResultInit", " root is null ")
        }
        return true
    }

    /**
     * Returns true whatever the content, the same as process.
     */
    override fun innerValidate(context: Context, message: String): Boolean {
        return true
    }

}
