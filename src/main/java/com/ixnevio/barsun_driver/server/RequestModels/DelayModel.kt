/*
 * One stop record: coordinates, start and end times, a type, and three optional distances.
 */
package com.ixnevio.barsun_driver.server.RequestModels

class DelayModel(
    var latitude: Float,
    var longitude: Float,
    var start_time: String,
    var end_time: String,
    var type: String,
    var distanceToLastStop: Int?,
    var distanceTo5LastStop: Int?,
    var distanceTo10LastStop: Int?
    ) {

}
