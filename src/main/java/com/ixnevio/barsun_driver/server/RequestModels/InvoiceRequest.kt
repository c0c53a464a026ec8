/*
 * Carries a single whole-number amount, with no fractional part possible.
 */
package com.ixnevio.barsun_driver.server.RequestModels

class InvoiceRequest(var amount: Int) {
}
