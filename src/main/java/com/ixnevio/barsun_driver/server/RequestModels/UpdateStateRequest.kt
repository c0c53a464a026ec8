package com.ixnevio.barsun_driver.server.RequestModels

class UpdateStateRequest ( status: String) {

    var status: String
    var amount: String = ""
    /**
     * Defaults to "-1" unless the caller sets a labor cost.
     */
    var labor_cost: String = "-1"
    var signature_url: String? = null
    var cargo_receipt_url: String? = null

    // Java-style setters Kotlin callers use, under other JVM names than the properties' own.
    @JvmName("amountSet") fun setAmount(value: String) { amount = value }
    @JvmName("laborCostSet") fun setLabor_cost(value: String) { labor_cost = value }

    init {
        this.status = status
    }
}
