/*
 * Holds one approved request as read from a JSON response through Gson. Each property is bound to
 * a snake_case key by @SerializedName rather than by its Kotlin name. Nested objects are read into
 * DestinationsItem, VehicleType, Employee and ReserveInfo, and location is read as a list of
 * doubles.
 */
package com.ixnevio.barsun_driver.server.RoboPojo

import com.ixnevio.barsun_driver.server.RoboPojo.service.ReserveInfo
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor that Gson can
 * call, and keys absent from the JSON keep null, false or 0. Names and keys differ in places:
 * laborCostUpdated reads labor_cost, while labor_cost reads total_services_amount, so code that
 * wants the labor_cost key must use laborCostUpdated. Only driverCommissionAmount, discountAmount
 * and discountedAmount are var and can be changed after parsing; any other field needs the data
 * class copy().
 */
data class ApproveResult(

    @SerializedName("labor_cost")
    val laborCostUpdated: Int? = null,
    @SerializedName("discounted_cost")
    val discountedCost: Int? = null,
    @SerializedName("gross_income")
    val grossIncome: Int? = null,
    @SerializedName("reserved_for")
    val reservedFor: String? = null,
    @SerializedName("insurance_amount")
    val insuranceAmount: String? = null,
    @SerializedName("single_deck")
    val singleDeck: String? = null,
    @SerializedName("tel2")
    val tel2: String? = null,
    @SerializedName("ceiling")
    val ceiling: String? = null,
    @SerializedName("sent_at")
    val sentAt: String? = null,
    @SerializedName("amount")
    val amount: Int? = null,
    @SerializedName("total_services_amount")
    val labor_cost: Int? = null,
    @SerializedName("rainy")
    val isRainy: Boolean = false,
    @SerializedName("traffic")
    val isTraffic: Boolean = false,
    @SerializedName("cost")
    val cost: Int? = null,
    @SerializedName("driver_commission_amount")
    var driverCommissionAmount: Int = 0,
    @SerializedName("discount_amount")
    var discountAmount: Int = 0,
    @SerializedName("discounted_amount")
    var discountedAmount: Int = 0,
    @SerializedName("stop_time")
    val stopTime: Int = 0,
    @SerializedName("address")
    val address: String? = null,
    @SerializedName("destinations")
    val destinations: List<DestinationsItem>? = null,
    @SerializedName("current_destination")
    val current_destination: DestinationsItem? = null,
    @SerializedName("next_destination")
    val next_destination: DestinationsItem? = null,
    @SerializedName("vehicle_type")
    val vehicleType: VehicleType? = null,
    @SerializedName("cargo_type")
    val cargoType: String? = null,
    @SerializedName("employee")
    val employee: Employee? = null,
    @SerializedName("jack")
    val jack: Boolean? = null,
    @SerializedName("stone")
    val stone: Boolean? = null,
    @SerializedName("full_name")
    val fullName: String? = null,
    @SerializedName("location")
    val location: List<Double>? = null,
    @SerializedName("tel")
    val tel: String? = null,
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("blanket")
    val blanket: String? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("reserve_info")
    val reserve_info: ReserveInfo? = null
)
