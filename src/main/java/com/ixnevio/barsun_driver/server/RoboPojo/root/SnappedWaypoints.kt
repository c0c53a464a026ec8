/*
 * Gson model whose coordinates is a flat number list, unlike the nested lists in Points.
 */
package com.ixnevio.barsun_driver.server.RoboPojo.root

import com.google.gson.annotations.SerializedName

data class SnappedWaypoints(

	@field:SerializedName("coordinates")
	val coordinates: List<Double>? = null,

	@field:SerializedName("type")
	val type: String? = null
)
