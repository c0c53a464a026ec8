/*
 * Callback that receives the ServiceDetail given to onServiceClick.
 */
package com.ixnevio.barsun_driver.Interfaces

import com.ixnevio.barsun_driver.user_data.ServiceDetail

interface ServiceClickListener {
    fun onServiceClick(service: ServiceDetail)
}
