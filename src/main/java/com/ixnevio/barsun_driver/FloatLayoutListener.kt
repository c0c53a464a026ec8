/*
 * One callback, run by the owner when the float layout closes.
 */
package com.ixnevio.barsun_driver

interface FloatLayoutListener {
    fun onCloseFloatLayout()
}
