/*
 * Describes one reserved service entry as Gson reads it from JSON. Each property is filled from
 * the key named in its SerializedName annotation, and every property is nullable with a null
 * default, so any absent key leaves its property null.
 */
package com.ixnevio.barsun_driver.server.RoboPojo.service

import com.ixnevio.barsun_driver.server.RoboPojo.DestinationsItem
import com.ixnevio.barsun_driver.server.RoboPojo.Employee
import com.ixnevio.barsun_driver.server.RoboPojo.VehicleType
import com.google.gson.annotations.SerializedName

/**
 * Nested objects such as destinations, vehicle_type, employee and reserve_info are parsed into
 * their own classes. The destinations list may itself hold null elements, and location is read as
 * a plain list of doubles.
 */
data class ReservedDataItem(

	@field:SerializedName("single_deck")
	val singleDeck: String? = null,

	@field:SerializedName("tel2")
	val tel2: String? = null,

	@field:SerializedName("ceiling")
	val ceiling: String? = null,

	@field:SerializedName("amount")
	val amount: Int? = null,

	@field:SerializedName("address")
	val address: String? = null,

	@field:SerializedName("destinations")
	val destinations: List<DestinationsItem?>? = null,

	@field:SerializedName("vehicle_type")
	val vehicleType: VehicleType? = null,

	@field:SerializedName("cargo_type")
	val cargoType: String? = null,

	@field:SerializedName("employee")
	val employee: Employee? = null,

	@field:SerializedName("jack")
	val jack: Boolean? = null,

	@field:SerializedName("stone")
	val stone: Boolean? = null,

	@field:SerializedName("full_name")
	val fullName: String? = null,

	@field:SerializedName("location")
	val location: List<Double>? = null,

	@field:SerializedName("tel")
	val tel: String? = null,

	@field:SerializedName("id")
	val id: Int? = null,

	@field:SerializedName("delay")
	val delay: Int? = null,

	@field:SerializedName("blanket")
	val blanket: String? = null,

	@field:SerializedName("status")
	val status: String? = null,

	@field:SerializedName("reserve_info")
	val reserve_info: ReserveInfo? = null

)
