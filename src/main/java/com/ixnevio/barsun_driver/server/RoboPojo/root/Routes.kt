/*
 * Gson model for one entry of RootResult.routes; a missing geometry, duration or distance stays
 * null.
 */
package com.ixnevio.barsun_driver.server.RoboPojo.root

import com.google.gson.annotations.SerializedName

data class Routes(

	@field:SerializedName("geometry")
	val geometry: Geometry? = null,

	@field:SerializedName("duration")
	val duration: Double? = null,

	@field:SerializedName("distance")
	val distance: Double? = null
)
