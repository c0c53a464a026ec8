package com.ixnevio.barsun_driver.server.Responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Fields without a default (startAt, endAt, status) must be present; defaults of -1 mark ids and
 * costs the response left out, so a real zero cost stays distinct.
 */
data class Season(
    @SerializedName("id") @Expose val id: Long = -1,
    @SerializedName("start_at") @Expose val startAt: String,
    @SerializedName("end_at") @Expose val endAt: String,
    @SerializedName("n_days") @Expose val nDays: Int = 0,
    @SerializedName("daily_cost") @Expose val dailyCost: Long = -1,
    @SerializedName("per_undertaking_medical_cost") @Expose val perUndertakingMedicalCost: Long = -1,
    @SerializedName("base_cost") @Expose val baseCost: Long = -1,
    @SerializedName("status") @Expose val status: String
)
