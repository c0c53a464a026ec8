/*
 * Gson model for the geometry object nested in each Routes entry.
 */
package com.ixnevio.barsun_driver.server.RoboPojo.root

import com.google.gson.annotations.SerializedName

data class Geometry(

	@field:SerializedName("coordinates")
	val coordinates: List<List<Double>>? = null,

	@field:SerializedName("type")
	val type: String? = null
)
