package com.ixnevio.barsun_driver.user_data.service

/**
 * Copy of a page link of the services paginator.
 */
class LinksItem(linksItem: com.ixnevio.barsun_driver.server.RoboPojo.service.LinksItem) {
    /**
     * Read once at construction; the copy is not tied to the server object afterwards.
     */
    var active: Boolean? = linksItem.active
    var label: String? = linksItem.label
    var url: String? = linksItem.url
}
