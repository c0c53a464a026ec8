/*
 * Android ViewModel bound to the Application context, currently with no members.
 */
package com.ixnevio.barsun_driver.location

import android.app.Application

import androidx.lifecycle.AndroidViewModel

class LocationViewModel(val context: Application) : AndroidViewModel(context) {

}
