/*
 * Six drawer actions a host implements, from closing the drawer to exit.
 */
package com.ixnevio.barsun_driver.Interfaces

interface DrawerListener {
    fun closeDrawer()
    fun addCredit()
    fun bankInfo()
    fun rate()
    fun insurance()
    fun exit()
}
