/*
 * Holds one page of ApproveResult entries from a paged server response, read by Gson. The list is
 * in data, and the page numbers, counts and page links sit beside it.
 */
package com.ixnevio.barsun_driver.server.RoboPojo.service

import com.ixnevio.barsun_driver.server.RoboPojo.ApproveResult
import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null, so a key missing from the JSON stays null and
 * callers must check it before use.
 */
data class ServiceResult(

		@SerializedName("per_page")
	val perPage: Int? = null,

		@SerializedName("data")
	val data: List<ApproveResult>? = null,

		@SerializedName("last_page")
	val lastPage: Int? = null,

		@SerializedName("next_page_url")
	val nextPageUrl: String? = null,

		@SerializedName("prev_page_url")
	val prevPageUrl: String? = null,

		@SerializedName("first_page_url")
	val firstPageUrl: String? = null,

		@SerializedName("path")
	val path: String? = null,

		@SerializedName("total")
	val total: Int? = null,

		@SerializedName("last_page_url")
	val lastPageUrl: String? = null,

		@SerializedName("from")
	val from: Int? = null,

		@SerializedName("links")
	val links: List<LinksItem>? = null,

		@SerializedName("to")
	val to: Int? = null,

		@SerializedName("current_page")
	val currentPage: Int? = null
)
