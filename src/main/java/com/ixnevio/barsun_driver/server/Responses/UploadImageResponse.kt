/*
 * Response for an image upload: Gson fills result from the "result" key, process only logs the
 * returned url, and validation always passes.
 */
package com.ixnevio.barsun_driver.server.Responses

import android.content.Context
import android.util.Log

import com.ixnevio.barsun_driver.server.BaseResponse
import com.ixnevio.barsun_driver.server.POJO.UploadImageResult
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UploadImageResponse : BaseResponse<Any?>() {
    @SerializedName("result")
    @Expose
    var result: UploadImageResult? = null
        /**
         * Other code can only read result, while Gson writes the backing field directly.
         */
        private set

    override fun process(): Boolean {
        // If the response had no result, the ?. call makes this log print url = null.
        Log.i("imageHandlerTest", "Process Called : url = ${result?.url}")
        return true
    }

    override fun innerValidate(context: Context?, msg: String?): Boolean {
        return true
    }

}
