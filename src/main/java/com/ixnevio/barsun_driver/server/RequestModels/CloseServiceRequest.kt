/*
 * Carries an amount and a labor cost, both kept as strings.
 */
package com.ixnevio.barsun_driver.server.RequestModels

class CloseServiceRequest(
    var amount: String,
    var labor_cost: String) {

}
