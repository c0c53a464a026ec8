/*
 * Turns a parsed performance result into a ReportData and stores it in one of three UserData
 * report slots, chosen by the result's type. Each call fills only its own slot, so the daily,
 * weekly and six-month reports come from separate responses and do not overwrite each other. A
 * null result, a null type or an unknown type changes nothing and only logs, and process returns
 * true in every case.
 */
package com.ixnevio.barsun_driver.server.Responses

import android.content.Context
import android.util.Log
import com.ixnevio.barsun_driver.models.ReportData
import com.ixnevio.barsun_driver.server.BaseResponse
import com.ixnevio.barsun_driver.server.RoboPojo.performance.PerformanceResult
import com.ixnevio.barsun_driver.user_data.UserData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PerformanceResponse : BaseResponse<Any>() {
    override fun process(): Boolean {
        Log.i("performanceResult", "Process called")
        if (performanceResult != null) {
            if (performanceResult!!.type != null) {
                // Matching is exact and case-sensitive: "today" goes to dailyReport, "lastWeek" to
                // weeklyReport and "lastSixMonths" to monthlyReport, while a value such as "Today"
                // falls to the else branch.
                when (performanceResult!!.type) {
                    "today" -> {
                        Log.i("performanceResult", "Process today")
                        UserData.getInstance().dailyReport = ReportData(performanceResult!!)
                        Log.i("performanceResult", "Process today size = " +UserData.getInstance().dailyReport?.data?.size)

                    }
                    "lastWeek" -> {
                        Log.i("performanceResult", "Process lastWeek")
                        UserData.getInstance().weeklyReport = ReportData(performanceResult!!)
                        Log.i("performanceResult", "Process lastWeek size = " +UserData.getInstance().weeklyReport?.data?.size)

                    }
                    "lastSixMonths" -> {
                        Log.i("performanceResult", "Process lastSixMonths")
                        UserData.getInstance().monthlyReport = ReportData(performanceResult!!)
                        Log.i("performanceResult", "Process lastSixMonths size = " +UserData.getInstance().monthlyReport?.data?.size)
                    }
                    else -> Log.i("performanceResult", "type is wrong")
                }
            } else
                Log.i("performanceResult", "type is wrong")
        } else
            Log.i("performanceResult", "performanceResult is null")

        return true
    }

    /**
     * Always true here, while the login, open service and reserved service responses in this
     * package return false.
     */
    override fun innerValidate(context: Context, message: String): Boolean {
        return true
    }


    @SerializedName("result")
    @Expose
    private val performanceResult: PerformanceResult? = null

}
