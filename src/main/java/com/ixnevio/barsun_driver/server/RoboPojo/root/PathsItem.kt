/*
 * Gson model for one path; its coordinate list is nested in a Points object rather than held
 * directly.
 */
package com.ixnevio.barsun_driver.server.RoboPojo.root

import com.google.gson.annotations.SerializedName

data class PathsItem(

	@field:SerializedName("distance")
	val distance: Double? = null,

	@field:SerializedName("time")
	val time: Int? = null,

	@field:SerializedName("points")
	val points: Points? = null,

	@field:SerializedName("bbox")
	val bbox: List<Double>? = null
)
