package com.ixnevio.barsun_driver.server.RequestModels

/**
 * Body of a destination change: the new point of the destination.
 */
class ChangeDestinationRequest(var latitude: Double, var longitude: Double)
