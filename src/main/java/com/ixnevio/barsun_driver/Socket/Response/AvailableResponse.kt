/*
 * Marker type whose single flag, true unless set otherwise, reports driver availability.
 */
package com.ixnevio.barsun_driver.Socket.Response

import java.io.Serializable

class AvailableResponse : Serializable {
    var available:Boolean = true
}
