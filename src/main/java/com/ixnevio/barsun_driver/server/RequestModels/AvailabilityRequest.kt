/*
 * Carries an availability flag with an accompanying text value, both mutable.
 */
package com.ixnevio.barsun_driver.server.RequestModels

class AvailabilityRequest(
    var available: Boolean,
    var text: String
)
