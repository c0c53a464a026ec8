/*
 * Gson-mapped record for one insurance entry, holding money amounts as Long values, a raw status
 * string, and optional nested driver and season objects. Every constructor parameter has a
 * default, so Kotlin emits a no-argument constructor and fields missing from the JSON keep these
 * defaults. The two methods read status, and for pending entries also season.status, to derive a
 * display label and a numeric type.
 */
package com.ixnevio.barsun_driver.server.Responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class InsuranceResult(
    @SerializedName("id")
    @Expose
    val id: Int = -1,
    @SerializedName("total_driver_income")
    @Expose
    val totalDriverIncome: Long = 0,
    @SerializedName("payment_per_day")
    @Expose
    val paymentPerDay: Long = 0,
    @SerializedName("n_undertaking")
    @Expose
    val nUndertaking: Long = 0,
    @SerializedName("cost")
    @Expose
    val cost: Long = 0,
    @SerializedName("discount_percent")
    @Expose
    val discountPercent: Int = 0,
    @SerializedName("discount_amount")
    @Expose
    val discountAmount: Long = 0,
    @SerializedName("discounted_cost")
    @Expose
    val discountedCost: Long = 0,
    @SerializedName("total_paid")
    @Expose
    val totalPaid: Long = 0,
    @SerializedName("remaining_cost")
    @Expose
    val remainingCost: Long = 0,
    @SerializedName("status")
    @Expose
    val status: String = "",
    @SerializedName("last_payment_at")
    @Expose
    val lastPaymentAt: String = "",
    @SerializedName("driver")
    @Expose
    val driver: LeagueDriver? = null,
    @SerializedName("season")
    @Expose
    val season: Season? = null,
    @SerializedName("balance")
    @Expose
    val balance: Long = 0,
) {

    /**
     * Returns a Persian label using the same branch order as getStatusType, so both methods must
     * be edited together to keep each label matched to its type number.
     */
    fun getStatusText(): String {
        // A pending entry whose season is null, or whose season status is neither in_progress nor
        // finished, falls through to the final label, just like an unknown status.
        return if (status == "in_progress") {
            "در حال انجام"
        } else if (status == "pending" && season?.status == "in_progress") {
            "در انتظار پایان دوره"
        } else if (status == "pending" && season?.status == "finished") {
            "مهلت بستن سرویس باز"
        } else if (status == "await_payment") {
            "مهلت پرداخت"
        } else if (status == "paid") {
            "پرداخت شده"
        } else {
            "باطل شده"
        }
    }

    /**
     * Returns 1 to 6 by status. For example, pending with season status finished gives 3, but
     * pending with a null season gives 6.
     */
    fun getStatusType() : Int {
        return if (status == "in_progress") {
            1
        } else if (status == "pending" && season?.status == "in_progress") {
            2
        } else if (status == "pending" && season?.status == "finished") {
            3
        } else if (status == "await_payment") {
            4
        } else if (status == "paid") {
            5
        } else {
            // Catch-all for empty or unrecognised statuses and for pending entries that match
            // neither season case.
            6
        }
    }
}
