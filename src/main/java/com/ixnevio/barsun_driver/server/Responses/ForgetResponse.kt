/*
 * Response type with no fields. innerValidate and process each return true and leave all state
 * alone.
 */
package com.ixnevio.barsun_driver.server.Responses

import android.content.Context

import com.ixnevio.barsun_driver.server.BaseResponse

class ForgetResponse : BaseResponse<Any>(){

    override fun innerValidate(context: Context?,message: String?): Boolean {

        return true
    }

    override fun process(): Boolean {
        return true
    }

}
