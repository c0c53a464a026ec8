/*
 * Payload carried by one socket event. Fields that the event does not send keep these defaults.
 */
package com.ixnevio.barsun_driver.Socket.Response

class SocketEventData {
    var id: Int = 0
    var notifications: Int = 0
    var notification_id: String = ""
    var message: String = ""
    var available: Boolean = false
    var balance: Int = 0
    var status: String = ""
    var status_description: String = ""
    var created_at: String = ""
    var read_at: String? = null
    var absent: Boolean = false
    /**
     * Unlike the other numeric fields, this one defaults to 10 rather than 0 when the event omits
     * it.
     */
    var pending_time:Int = 10
    var pending_at:String = ""
}
