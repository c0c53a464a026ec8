/*
 * Reply handler for reading a notification; both processing and validation always report success
 * and change no state.
 */
package com.ixnevio.barsun_driver.Socket.Response

import android.content.Context

import com.ixnevio.barsun_driver.server.BaseResponse

class ReadNotificationResponse : BaseResponse<Any>() {
    override fun process(): Boolean {
        return true
    }

    override fun innerValidate(context: Context?, message: String?): Boolean {
        return true
    }
}
