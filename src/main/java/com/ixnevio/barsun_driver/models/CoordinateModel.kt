/*
 * Wraps a list of CoordinateItem samples. Both constructors leave it non-null, and the empty
 * constructor gives an empty list.
 */
package com.ixnevio.barsun_driver.models

class CoordinateModel {
    var coordinates : List<CoordinateItem>
    constructor(inputList: List<CoordinateItem>) {
        // Copies into a new ArrayList, so later changes to inputList do not show here.
        val tmpList =ArrayList<CoordinateItem>()
        tmpList.clear()
        tmpList.addAll(inputList)
        coordinates = tmpList
    }

    constructor() {
        coordinates = ArrayList<CoordinateItem>()
    }
}
