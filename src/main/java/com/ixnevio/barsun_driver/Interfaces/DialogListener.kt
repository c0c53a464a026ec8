/*
 * Dialog button callback, where confirm may carry an optional number and text, both null by
 * default.
 */
package com.ixnevio.barsun_driver.Interfaces

interface DialogListener {
    fun onConfirmClick(data: Int? = null, text: String? = null)
    fun onCancelClick()
}
