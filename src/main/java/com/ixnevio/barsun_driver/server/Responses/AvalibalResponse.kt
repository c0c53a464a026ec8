/*
 * Response type with no fields. Both hooks return true without touching any shared state.
 */
package com.ixnevio.barsun_driver.server.Responses

import android.content.Context

import com.ixnevio.barsun_driver.server.BaseResponse

class AvalibalResponse : BaseResponse<Any>() {


    override fun innerValidate(context: Context?, message: String?): Boolean {
        return true
    }

    override fun process(): Boolean {
        return true
    }


}
