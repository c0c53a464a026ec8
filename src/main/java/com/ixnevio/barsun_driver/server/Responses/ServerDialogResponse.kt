/*
 * Response with no fields of its own, whose process and validation hooks both just return true.
 */
package com.ixnevio.barsun_driver.server.Responses

import android.content.Context

import com.ixnevio.barsun_driver.server.BaseResponse

class ServerDialogResponse : BaseResponse<Any?>() {
    override fun process() = true
    override fun innerValidate(context: Context?, msg: String?) = true
}
