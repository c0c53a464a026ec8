/*
 * Top-level socket event: a type name, an optional data payload and an optional active service.
 */
package com.ixnevio.barsun_driver.Socket.Response

import com.ixnevio.barsun_driver.server.RoboPojo.ApproveResult

class SocketEventModel {
    var type: String = ""
    var data: SocketEventData? = null
    var active_service: ApproveResult? = null
}
