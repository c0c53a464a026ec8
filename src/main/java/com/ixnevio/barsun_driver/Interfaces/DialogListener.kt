package com.ixnevio.barsun_driver.Interfaces

/**
 * Extras default to null, so callers may confirm without passing any data.
 */
interface DialogListener {
    fun onConfirmClick(extraInt: Int? = null, extraString: String? = null)
    fun onCancelClick()
}
