/*
 * Holds one page of a paged notification list as Gson builds it from JSON: the page's items, page
 * and item counters, and URLs for moving between pages.
 */
package com.ixnevio.barsun_driver.server.RoboPojo.notification

import com.google.gson.annotations.SerializedName
import com.ixnevio.barsun_driver.server.RoboPojo.service.LinksItem

/**
 * Every field is nullable with a null default, so a key missing from the JSON stays null rather
 * than breaking parsing.
 */
data class NotificationResult (

	@SerializedName("per_page") val perPage : Int? = null,
	@SerializedName("data") val data : List<DataItem>? = null,
	@SerializedName("last_page") val lastPage : Int? = null,
	@SerializedName("next_page_url") val nextPageUrl : Any? = null,
	@SerializedName("prev_page_url") val prevPageUrl : Any? = null,
	@SerializedName("first_page_url") val firstPageUrl : String? = null,
	@SerializedName("path") val path : String? = null,
	@SerializedName("total") val total : Int? = null,
	@SerializedName("last_page_url") val lastPageUrl : String? = null,
	@SerializedName("from") val from : Int? = null,
	@SerializedName("links") val links : List<LinksItem>? = null,
	@SerializedName("to") val to : Int? = null,
	@SerializedName("current_page") val currentPage : Int? = null
)
