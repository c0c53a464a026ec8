/*
 * Holds one league summary that Gson parses from JSON, mapping each property to a snake_case key
 * through @SerializedName; LeagueResult carries it as its league property.
 */
package com.ixnevio.barsun_driver.server.Responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a null key yields null, and only id defaults to 0; since every
 * parameter has a default, Kotlin also emits a no-argument constructor that keeps these defaults
 * for absent keys.
 */
data class League (
    @SerializedName("id") @Expose val id : Int? = 0,
    @SerializedName("description") @Expose val description : String? = null,
    @SerializedName("logo") @Expose val logo : String? = null,
    @SerializedName("rank") @Expose val rank : Int? = null,
    @SerializedName("score") @Expose val score : Int? = null,
    @SerializedName("status") @Expose val status : String? = null,
    @SerializedName("status_text") @Expose val status_text : String? = null,
    @SerializedName("services_count") @Expose val servicesCount : Int? = null,
    @SerializedName("services_amount") @Expose val servicesAmount : Int? = null,
    @SerializedName("attendance_count") @Expose val attendanceCount : Int? = null,
    @SerializedName("overall_attendance_count") @Expose val overallAttendanceCount : Int? = null,
    @SerializedName("consecutive_count") @Expose val consecutiveCount : Int? = null,
    @SerializedName("consecutive_count_text") @Expose val consecutiveCountText : String? = null,
    @SerializedName("work_days_count") @Expose val workDaysCount : Int? = null,
    @SerializedName("overall_score") @Expose val overallScore : Int? = null
)
