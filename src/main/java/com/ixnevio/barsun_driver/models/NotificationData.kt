/*
 * Holds a notification message taken from server Data or given directly.
 */
package com.ixnevio.barsun_driver.models

import com.ixnevio.barsun_driver.server.RoboPojo.notification.Data

class NotificationData {
    var message: String = ""

    constructor(data: Data) {
        // A null server message becomes an empty string.
        this.message = data.message ?: ""
    }

    constructor(message:String) {
        this.message = message
    }
}
