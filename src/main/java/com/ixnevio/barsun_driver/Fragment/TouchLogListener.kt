/*
 * Logs each touch event's action and returns false, leaving the event unconsumed for normal
 * handling.
 */
package com.ixnevio.barsun_driver.Fragment

import android.util.Log
import android.view.MotionEvent
import android.view.View

class TouchLogListener :View.OnTouchListener{
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        Log.i("OnTouchListener"," Touch "+event?.action)
        return false
    }
}
