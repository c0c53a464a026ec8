/*
 * Reads one chart point from the server, with null values falling back to 0 and "0".
 */
package com.ixnevio.barsun_driver.models

import com.ixnevio.barsun_driver.server.RoboPojo.performance.DataItem

class ReportItem(data: DataItem) {

    var X: String = ""
    var earning : Int =0
    var isMax : Boolean= false
    var isMin : Boolean= false
    init {
        earning = data.earning ?: 0
        X = data.X ?: "0"
    }
}
