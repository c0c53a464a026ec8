/*
 * Maps one JSON point pairing an integer earning with a string x value.
 */
package com.ixnevio.barsun_driver.server.RoboPojo.performance

import com.google.gson.annotations.SerializedName

data class DataItem (

	@SerializedName("Earning") val earning : Int? = null,
	@SerializedName("x") val X : String? = null
)
