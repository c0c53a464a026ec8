/*
 * Reads the login result from the JSON key result and, when process runs, saves its token in
 * shared preferences. A missing result only logs, and process returns true either way.
 */
package com.ixnevio.barsun_driver.server.Responses

import android.content.Context
import android.util.Log
import com.ixnevio.barsun_driver.Utils.SharedPreference
import com.ixnevio.barsun_driver.server.BaseResponse
import com.ixnevio.barsun_driver.server.POJO.LoginResult
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LoginResponse : BaseResponse<Any>() {

    override fun process(): Boolean {
        if (loginResult != null) {
            // The saved value is "Bearer " plus the token, so a token abc is stored as Bearer abc,
            // in the form of an HTTP Authorization header value.
            SharedPreference.setToken("Bearer " + loginResult!!.token, context)
        } else {
            Log.i(TAG, " loginRqset is null")
        }
        return true
    }

    override fun innerValidate(context: Context, message: String): Boolean {
        return false
    }

    @SerializedName("result")
    @Expose
    private val loginResult: LoginResult? = null

    companion object {
        private const val TAG = "loginRequest"
    }

}
