/*
 * Builds a notification either from a server DataItem or from separate local values. Null server
 * fields fall back to empty strings or 0, except readAt, which stays nullable.
 */
package com.ixnevio.barsun_driver.models

import com.ixnevio.barsun_driver.server.RoboPojo.notification.DataItem

class NotificationItem {

    var updatedAt: String = ""
    var readAt: String? = null
    var id: String = ""
    var createdAt: String = ""
    var type: String = ""
    var notifiableId = 0
    var notifiableType = ""
    var data: NotificationData? = null

    constructor(data: DataItem) {
        this.updatedAt = data.updatedAt ?: ""
        this.readAt = data.readAt
        this.createdAt = data.createdAt ?: ""
        this.id = data.id ?: ""
        this.notifiableId = data.notifiableId ?: 0
        this.type = data.type ?: ""
        this.notifiableType = data.notifiableType ?: ""
        // data stays null when the server item has no nested data.
        data.data?.let { this.data = (NotificationData(it)) }
    }

    /**
     * updatedAt, type and notifiableType stay empty and notifiableId stays 0 here.
     */
    constructor(notification_id: String, read_at: String?, created_at: String, message: String) {
        this.readAt = read_at
        this.id = notification_id
        this.createdAt = created_at
        this.data = NotificationData(message)
    }
}
