package com.ixnevio.barsun_driver.server.Responses

/**
 * Body of an insurance deposit: the amount paid in, in rials.
 */
class DepositRequest(var amount: Long)
