/*
 * Callback that receives the ReservedServiceDetail passed to activeReserve.
 */
package com.ixnevio.barsun_driver.Interfaces

import com.ixnevio.barsun_driver.user_data.ReservedServiceDetail

interface ReservedServiceClick {
    fun activeReserve(service: ReservedServiceDetail)
}
