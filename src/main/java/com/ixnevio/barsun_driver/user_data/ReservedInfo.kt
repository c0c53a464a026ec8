/*
 * Copies a ReserveInfo and replaces each null field with 0 or an empty string, so none of the
 * three fields is ever null.
 */
package com.ixnevio.barsun_driver.user_data

import com.ixnevio.barsun_driver.server.RoboPojo.service.ReserveInfo

class ReservedInfo(info: ReserveInfo) {
    var id: Int = 0
    var reserved_for: String = ""
    var description: String = ""

    init {
        id = info.id ?: 0
        reserved_for = info.reserved_for ?: ""
        description = info.description ?: ""
    }
}
