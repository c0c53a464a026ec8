/*
 * Reads a performance summary from JSON: integer trip, commission and earning figures, a type
 * string and a list of earning points.
 */
package com.ixnevio.barsun_driver.server.RoboPojo.performance

import com.google.gson.annotations.SerializedName

data class PerformanceResult (

	@SerializedName("data") val data : List<DataItem>? = null,
	@SerializedName("trips") val trips : Int? = null,
	@SerializedName("commission") val commission : Int? = null,
	@SerializedName("earning") val earning : Int? = null,
	@SerializedName("type") val type : String? = null
)
