package com.ixnevio.barsun_driver.server.RequestModels

import com.ixnevio.barsun_driver.DB.DelayEntity

/**
 * Maps each stored DelayEntity to one DelayModel in input order; an empty list gives an empty
 * stops list.
 */
class DelayRequest(input: List<DelayEntity>) {


    var stops: MutableList<DelayModel> = mutableListOf()
    init {

        for (i in input) {
            // start_time and end_time both take the single entity time, so every stop has zero
            // duration.
            stops.add(
                DelayModel(
                    latitude = i.latitude,
                    longitude = i.longitude,
                    start_time = i.time,
                    end_time = i.time,
                    type = i.serviceStatus,
                    distanceToLastStop = i.lastDelayDistance,
                    distanceTo5LastStop = i.last5DelayDistance,
                    distanceTo10LastStop = i.last10DelayDistance)
                )
        }

    }
}
