/*
 * Holds the reservation details nested under reserve_info in a reserved item; keys missing from
 * the JSON leave their fields null.
 */
package com.ixnevio.barsun_driver.server.RoboPojo.service

import com.google.gson.annotations.SerializedName

data class ReserveInfo(

	@field:SerializedName("id")
	val id: Int? = null,

	@field:SerializedName("reserved_for")
	val reserved_for: String? = null,

	@field:SerializedName("description")
	val description: String? = null

)
