package com.ixnevio.barsun_driver.server.Responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Gson builds it through the no-argument constructor: defaults of -1
 * mark ids and costs the response left out, so a real zero cost stays distinct, and absent dates
 * or status stay null.
 */
data class Season(
    @SerializedName("id") @Expose val id: Long = -1,
    @SerializedName("start_at") @Expose val startAt: String? = null,
    @SerializedName("end_at") @Expose val endAt: String? = null,
    @SerializedName("n_days") @Expose val nDays: Int = 0,
    @SerializedName("daily_cost") @Expose val dailyCost: Long = -1,
    @SerializedName("per_undertaking_medical_cost") @Expose val perUndertakingMedicalCost: Long = -1,
    @SerializedName("base_cost") @Expose val baseCost: Long = -1,
    @SerializedName("status") @Expose val status: String? = null
)
