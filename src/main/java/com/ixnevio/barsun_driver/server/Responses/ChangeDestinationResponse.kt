/*
 * Response type with no fields. innerValidate always returns false, while process returns true and
 * changes nothing.
 */
package com.ixnevio.barsun_driver.server.Responses

import android.content.Context

import com.ixnevio.barsun_driver.server.BaseResponse

class ChangeDestinationResponse : BaseResponse<Any>() {


    override fun innerValidate(context: Context?, message: String?): Boolean {
        return false
    }

    override fun process(): Boolean {
        return true
    }

}
