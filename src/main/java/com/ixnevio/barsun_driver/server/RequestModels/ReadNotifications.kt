/*
 * Collects notification ids into a list that starts empty and grows by mutation.
 */
package com.ixnevio.barsun_driver.server.RequestModels

class ReadNotifications() {

    var ids: MutableList<String> = arrayListOf()

}
