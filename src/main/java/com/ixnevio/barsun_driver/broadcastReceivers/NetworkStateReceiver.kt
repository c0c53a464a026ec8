/*
 * On each broadcast it asks ConnectivityManager for the active network. It then calls
 * networkAvailable or networkUnavailable on every listener, in the order the listeners were added.
 */
package com.ixnevio.barsun_driver.broadcastReceivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

/**
 * Tells its listeners whether the device has an active connected network on each connectivity
 * change.
 */
class NetworkStateReceiver : BroadcastReceiver() {

    /**
     * Nothing removes a listener, and one added twice is called twice.
     */
    private val listeners: MutableList<NetworkStateReceiverListener> = ArrayList()

    override fun onReceive(context: Context, intent: Intent) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, activeNetworkInfo is null, the check is false, and the listeners
        // hear networkUnavailable.
        val connected = cm.activeNetworkInfo?.isConnected == true
        for (listener in listeners) {
            if (connected) listener.networkAvailable() else listener.networkUnavailable()
        }
    }

    fun addListener(listener: NetworkStateReceiverListener) {
        listeners.add(listener)
    }

    interface NetworkStateReceiverListener {
        fun networkAvailable()
        fun networkUnavailable()
    }
}
