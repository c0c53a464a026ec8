/*
 * Holds one link entry read by Gson from JSON; keys absent from the response leave their fields
 * null.
 */
package com.ixnevio.barsun_driver.server.RoboPojo.service

import com.google.gson.annotations.SerializedName

data class LinksItem(

	@field:SerializedName("active")
	val active: Boolean? = null,

	@field:SerializedName("label")
	val label: String? = null,

	@field:SerializedName("url")
	val url: String? = null
)
