/*
 * Gson model for one instruction object; each JSON key maps to a nullable field, left null when
 * absent.
 */
package com.ixnevio.barsun_driver.server.RoboPojo.root

import com.google.gson.annotations.SerializedName

data class InstructionsItem(

	@field:SerializedName("distance")
	val distance: Double? = null,

	@field:SerializedName("sign")
	val sign: Int? = null,

	@field:SerializedName("last_heading")
	val lastHeading: Double? = null,

	@field:SerializedName("interval")
	val interval: List<Int>? = null,

	@field:SerializedName("text")
	val text: String? = null,

	@field:SerializedName("time")
	val time: Int? = null,

	@field:SerializedName("street_name")
	val streetName: String? = null,

	@field:SerializedName("exit_number")
	val exitNumber: Int? = null,

	@field:SerializedName("exited")
	val exited: Boolean? = null,

	@field:SerializedName("turn_angle")
	val turnAngle: Double? = null,

	@field:SerializedName("heading")
	val heading: Double? = null
)
