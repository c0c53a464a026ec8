/*
 * Counts down with a one-minute tick interval. On each tick it passes the whole minutes left to
 * the fragment and refreshes the reserve text only when reserved services exist. On finish it asks
 * the owner to stop the timer.
 */
package com.ixnevio.barsun_driver.Fragment

import android.os.CountDownTimer
import android.util.Log

import com.ixnevio.barsun_driver.user_data.UserData

internal class MinuteTimer(private val owner: NewMapFragment, millisInFuture: Long) :
    CountDownTimer(millisInFuture, 60000) {

    override fun onTick(millisUntilFinished: Long) {
        Log.i("diffTimeTest", "onTick  Called")
        // Integer division floors the value, so 125000 ms left gives 2 minutes and 59000 ms gives
        // 0.
        owner.calculateEllapsedStringTime((millisUntilFinished / 60000).toInt())
        if (UserData.instance.reservedServices.isNotEmpty())
            owner.updateReserveText()
    }

    override fun onFinish() {
        owner.stopTimer()
    }
}
