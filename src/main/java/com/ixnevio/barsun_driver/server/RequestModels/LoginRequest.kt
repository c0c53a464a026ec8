/*
 * Login payload: a fixed app version and platform, plus mobile, password and a device id.
 */
package com.ixnevio.barsun_driver.server.RequestModels

import android.content.Context
import android.util.Log

import com.ixnevio.barsun_driver.Utils.Const

class LoginRequest {
    val version_name = "1.7.1"
    val version_code = 42
    var fcm_token = ""
    var mobile: String
    val platform = "ANDROID"
    var password: String
    var uuid = ""

    /**
     * Reads the device id from Const.getUid and logs it.
     */
    constructor(mContext: Context, mobile: String, password: String) {
        this.mobile = mobile
        this.password = password
        uuid = Const.getUid(mContext)
        Log.i("uuidDebug", "uuid=$uuid")
    }

    /**
     * Mobile-only form: password and uuid stay empty, and fcm_token stays empty in both forms.
     */
    constructor(mobile: String) {
        this.password = ""
        this.mobile = mobile
    }
}
