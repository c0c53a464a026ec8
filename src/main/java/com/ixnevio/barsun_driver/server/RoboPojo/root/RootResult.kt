/*
 * Top-level Gson model; a missing routes key leaves routes null, not empty.
 */
package com.ixnevio.barsun_driver.server.RoboPojo.root

import com.google.gson.annotations.SerializedName

data class RootResult(

	@field:SerializedName("routes")
	val routes: List<Routes>? = null
)
