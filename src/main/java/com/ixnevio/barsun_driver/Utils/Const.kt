/*
 * Shared helpers for the app. It builds the API base URL from a fixed port, reads the device's
 * ANDROID_ID, and formats amounts with thousands grouping. It also extracts second or minute parts
 * from time spans, and converts a Gregorian timestamp string to a Persian date and time pair.
 * Every member lives in the companion object and holds no state.
 */
package com.ixnevio.barsun_driver.Utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.util.Log

import java.text.DecimalFormat
import java.util.Date

import saman.zamani.persiandate.PersianDate
import saman.zamani.persiandate.PersianDateFormat

class Const {
    companion object {
        @JvmStatic
        val port: Int = 8099
        /**
         * The port is inserted once at initialization, so changing the port constant changes this
         * URL too.
         */
        @JvmStatic
        val baseUrl = "http://api.driver.example:$port/"
        const val SocketBaseUrl = "http://203.0.113.10:6001/"

        /**
         * Returns the same value as the property. Its JVM name differs from the property's
         * generated getter, so both can exist.
         */
        @JvmStatic
        public fun baseUrl(): String {
            return Const.baseUrl
        }

        @SuppressLint("HardwareIds")
        @JvmStatic
        public fun getUid(context: Context): String {
            return Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
        }

        @JvmStatic
        public fun currencyFormat(amount: Int?): String {
            if (amount == null)
                return ""
            // The pattern groups digits by threes, so 1234567 becomes "1,234,567". The separator
            // comes from the default locale.
            val formatter = DecimalFormat("###,###,###")
            return formatter.format(amount)
        }

        @JvmStatic
        public fun currencyFormat(amount: String?): String {
            if (amount.isNullOrEmpty())
                return ""
            var newAmount: String = amount
            // Every non-digit is removed, including a minus sign or decimal point, so "12,500 T"
            // becomes "12500" and then "12,500". A string with no digits leaves "", which toInt
            // rejects with NumberFormatException. Values beyond Int range throw as well.
            newAmount = newAmount.replace(Regex("[^0-9]"), "")
            val formatter = DecimalFormat("###,###,###")
            return formatter.format(newAmount.toInt())
        }

        @JvmStatic
        public fun currencyFormat(amount: Long): String {
            val formatter = DecimalFormat("###,###,###")
            return formatter.format(amount)
        }

        @JvmStatic
        public fun printDifference(startDate: Date, endDate: Date): Int {
            //milliseconds
            var different = endDate.time - startDate.time
            println("startDate : $startDate")
            println("endDate : $endDate")
            println("different : $different")
            val secondsInMilli: Long = 1000
            val minutesInMilli = secondsInMilli * 60
            val hoursInMilli = minutesInMilli * 60
            val daysInMilli = hoursInMilli * 24
            val elapsedDays = different / daysInMilli
            different = different % daysInMilli
            val elapsedHours = different / hoursInMilli
            different = different % hoursInMilli
            val elapsedMinutes = different / minutesInMilli
            different = different % minutesInMilli
            val elapsedSeconds = different / secondsInMilli
            return elapsedSeconds.toInt()
        }

        public fun getDifference(startDate: Long, endDate: Long): Int {
            //milliseconds
            val different = endDate - startDate
            println("startDate : $startDate")
            println("endDate : $endDate")
            println("different : $different")
            val elapsedMinutes = different / (60 * 1000)
            val elapsedSeconds = different % (60 * 1000)/ 1000
            Log.i("diffTimeTest", " elapsedMinutes =$elapsedMinutes elapsedSeconds=$elapsedSeconds")
            return elapsedMinutes.toInt()
        }

        @JvmStatic
        public fun processDate(miladi: String): Pair<String, String> {

            val onlyDate = miladi.substring(0, 10)
            val d: List<String> = onlyDate.split("-").map { it }
            val year = d[0]
            val month = d[1]
            val day = d[2]

            val reqTime = miladi.substring(11, 16)
            val t: List<String> = reqTime.split(":").map { it }
            val hour = t[0]
            val min = t[1]
            val sec = 0


            val persianDate = PersianDate()
                .initGrgDate(
                    year.toInt(),
                    month.toInt(),
                    day.toInt(),
                    hour.toInt(),
                    min.toInt(),
                    sec
                )
            val persianDateFormat = PersianDateFormat("Y/m/d")
            var date = persianDateFormat.format(persianDate)
            // Hour and minute are joined without zero padding, so 9 and 5 give "9:5".
            var time = persianDate.hour.toString() + ":" + persianDate.minute.toString()

            return Pair(date, time)
        }
    }


}
