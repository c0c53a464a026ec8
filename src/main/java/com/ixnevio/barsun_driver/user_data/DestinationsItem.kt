/*
 * Holds a mutable local copy of one destination from a RoboPojo DestinationsItem.
 */
package com.ixnevio.barsun_driver.user_data

class DestinationsItem {
    var address: String? = null

    var updatedAt: String? = null

    var createdAt: String? = null

    var location: List<Double>? = null

    var tel: Any? = null

    var id: Int? = null

    var payer: Int? = null

    var order: Int? = null

    /**
     * The argument is non-null, and each field is copied as is, so null values stay null here.
     * location refers to the same list as the source object.
     */
    constructor(destinationsItem: com.ixnevio.barsun_driver.server.RoboPojo.DestinationsItem) {
        address=destinationsItem.address
        updatedAt=destinationsItem.updatedAt
        createdAt=destinationsItem.createdAt
        location=destinationsItem.location
        tel=destinationsItem.tel
        id=destinationsItem.id
        payer=destinationsItem.payer
        order=destinationsItem.order
    }
}
