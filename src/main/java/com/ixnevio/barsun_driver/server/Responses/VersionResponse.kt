/*
 * Response for a version check: Gson fills versionResult from the "result" key, and process copies
 * its url and version into the UserData singleton, while validation always passes.
 */
package com.ixnevio.barsun_driver.server.Responses

import android.content.Context
import android.util.Log

import com.ixnevio.barsun_driver.server.BaseResponse
import com.ixnevio.barsun_driver.server.POJO.VersionResult
import com.ixnevio.barsun_driver.user_data.UserData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VersionResponse : BaseResponse<Any?>() {
    @SerializedName("result")
    @Expose
    var versionResult: VersionResult? = null
        private set

    override fun process(): Boolean {
            Log.i("checkUpdate", "version= ${versionResult?.version}  url=${versionResult?.url}")
            // A missing result or field stores an empty string instead of null, so each call to
            // process overwrites both UserData values.
            UserData.getInstance().updateUrl = versionResult?.url ?: ""
            UserData.getInstance().updateVersion = versionResult?.version ?: ""
        return true
    }

    override fun innerValidate(context: Context?, msg: String?): Boolean {
        return true
    }
}
