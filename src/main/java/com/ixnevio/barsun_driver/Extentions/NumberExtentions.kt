/*
 * Formats millisecond durations and kilometre distances as display text, taking unit labels from
 * Android string resources or from the arguments. It also converts sizes between dp and pixels
 * with a caller-supplied density, and drops values to whole numbers.
 */
package com.ixnevio.barsun_driver.Extentions

import android.content.Context
import com.ixnevio.barsun_driver.R
import kotlin.math.roundToInt

/**
 * 单位：毫秒
 * @return 返回小时分钟
 */
fun Long.milliSecondsToHours(ctx: Context): String = this.toFloat().milliSecondsToHours(ctx)
/**
 * Input is milliseconds as a float. The hours branch rounds to whole minutes and shows them as
 * hours and two-digit minutes.
 */
fun Float.milliSecondsToHours(ctx: Context): String {
    // Both are fractional: 90,000 ms gives hours 0.025 and mins 1.5, which shows as 2 minutes;
    // anything under one minute, zero included, shows as 1.
    val hours = this / 1000 / 3600
    val mins = (this / 1000 % 3600) / 60
    return if (hours < 1) {
        if (mins < 1) {
            "1${ctx.getString(R.string.minutes)}"
        } else {
            "${mins.roundToInt()}${ctx.getString(R.string.minutes)}"
        }
    } else {
        // 5,430,000 ms is 90.5 minutes, rounded to 91, which gives "1:31".
        val totalMins = (this / 1000 / 60).roundToInt()
        "${totalMins / 60}:${(totalMins % 60).toString().padStart(2, '0')}${ctx.getString(R.string.hours)}"
    }
}

/**
 * 单位/公里
 */
fun Double.distance(meter: String, km: String): String {
    // Input is in kilometres: 0.5 shows as 500 meters, and 12.34 is rounded to one decimal as 12.3
    // km.
    return if (this < 1) {
        String.format("%s %s", (this * 1000).roundToInt(), meter)
    } else {
        String.format("%s %s", ((this * 10).roundToInt()) / 10f, km)
    }
}

fun Int.toPx(density: Float) = Math.round(this * density).toFloat()
/**
 * Rounds to tenths and then integer-divides, so 2.36 becomes 24 and then 2.
 */
fun Double.roundToAny(): Int = (this * 10).roundToInt() / 10
fun Float.roundToAny(): Int = (this * 10).roundToInt() / 10
fun Int.toDp(density: Float): Float = this / density
fun Int.toIPx(density: Float): Int = Math.round(this * density)
fun Float.toPx(density: Float) = Math.round(this * density).toFloat()
