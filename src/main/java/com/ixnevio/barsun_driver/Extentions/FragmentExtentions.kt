/*
 * Shows a toast through the fragment's Context, doing nothing when detached.
 */
package com.ixnevio.barsun_driver.Extentions

import android.widget.Toast

import androidx.fragment.app.Fragment

fun Fragment.toast(message: String, duration: Int = Toast.LENGTH_SHORT) {
    context?.toast(message,duration)
}
