/*
 * Holds one selectable closing option with an optional free-text description.
 */
package com.ixnevio.barsun_driver.models

class ClosingItemsModel(var id: Int, var text: String, var descriptionEnable: Boolean = false , var isSelected: Boolean = false, var description: String = "")
