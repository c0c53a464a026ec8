/*
 * Gson model for PathsItem.points; its fields mirror Geometry but are a separate type.
 */
package com.ixnevio.barsun_driver.server.RoboPojo.root

import com.google.gson.annotations.SerializedName

data class Points(

	@field:SerializedName("coordinates")
	val coordinates: List<List<Double>>? = null,

	@field:SerializedName("type")
	val type: String? = null
)
