/*
 * Wraps the response's data array of reserved items, which stays null when that array is missing.
 */
package com.ixnevio.barsun_driver.server.RoboPojo.service

import com.google.gson.annotations.SerializedName

data class ReservedServiceResult(

	@field:SerializedName("data")
	val data: List<ReservedDataItem>? = null
)
