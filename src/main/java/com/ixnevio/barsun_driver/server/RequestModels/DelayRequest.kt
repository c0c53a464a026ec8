/*
 * Converts stored delay entities into a list of stop models, one per entity, in input order.
 */
package com.ixnevio.barsun_driver.server.RequestModels

import com.ixnevio.barsun_driver.DB.DelayEntity

class DelayRequest(input: List<DelayEntity>) {


    var stops: MutableList<DelayModel> = mutableListOf()
    init {

        for (entity in input) {
            // start_time and end_time both take entity.time, so each stop is a single instant.
            // serviceStatus becomes type, and the three delay distances pass through with nulls
            // kept. An empty input leaves stops empty.
            stops.add(
                DelayModel(
                    latitude = entity.latitude,
                    longitude = entity.longitude,
                    start_time = entity.time,
                    end_time = entity.time,
                    type = entity.serviceStatus,
                    distanceToLastStop = entity.lastDelayDistance,
                    distanceTo5LastStop = entity.last5DelayDistance,
                    distanceTo10LastStop = entity.last10DelayDistance)
                )
        }

    }
}
