/*
 * Host callbacks for auth screens to submit a phone number, advance, or finish.
 */
package com.ixnevio.barsun_driver.Interfaces

interface AuthHandler {
    fun inputPhoneNumber(phoneNumber: String)
    fun nextPage()
    fun finishAuth()
}
