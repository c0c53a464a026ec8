/*
 * Holds the string constants used around the socket connection. These are the server endpoint, a
 * channel prefix, internal event keys with an extra key name, and the event names the socket
 * server sends for driver events. The class itself only keeps the given context and defines no
 * methods.
 */
package com.ixnevio.barsun_driver.Socket

import android.content.Context

class SocketManager(var mContext: Context) {
    companion object {
        /**
         * Const.SocketBaseUrl has the same value, but the two are separate constants, so editing
         * one does not update the other.
         */
        const val SOCKET_URL = "http://203.0.113.10:6001/"
        const val TAG = "SocketManager"
        const val SOCKET_CHANNEL = "drivers-"
        const val EXTRA_JSON_TAG = "EXTRA_JSON_EVENT"
        const val MESSAGE_EVENT = "MESSAGE_EVENT"
        const val NEW_SERVICE_EVENT = "NEW_SERVICE_EVENT"
        const val NEW_RESERVE_SERVICE_EVENT = "NEW_RESERVE_SERVICE_EVENT"
        const val CONNECT_EVENT = "CONNECT_EVENT"
        const val DEPRIVED_EVENT = "DEPRIVED_EVENT"
        const val CANCEL_EVENT = "CANCEL_EVENT"
        const val CANCEL_RESERVE_EVENT = "CANCEL_RESERVE_EVENT"
        const val FINISHED_EVENT = "FINISHED_EVENT"
        const val BALANCE_EVENT = "BALANCE_EVENT"
        const val AVAILABLE_EVENT = "AVAILABLE_EVENT"
        const val DISCONNECT_EVENT = "DISCONNECT_EVENT"
        const val MESSAGE_DIALOG_EVENT = "MESSAGE_DIALOG_EVENT"
        const val ALARM_EVENT = "ALARM_EVENT"
        const val START_ALARM = "START_ALARM"
        const val START_SERVICE_ALARM = "START_SERVICE_ALARM"
        const val UPDATE_STATE = "UPDATE_STATE"


//Echo Socket Driver Event
        const val event_echo = "BroadcastNotificationCreated"
        /**
         * The constants from here on hold the server-side event names, while the constants above
         * hold the app's own event keys.
         */
        const val ServicePending = "ServicePending"
        const val ReserveServicePending = "ReserveServicePending"
        const val ServiceDeprived = "ServiceDeprived"
        const val ServiceCanceled = "ServiceCanceled"
        /**
         * The value spells "Reserved" although the constant's name does not. Code should refer to
         * the constant rather than retyping the name.
         */
        const val ReserveServiceCanceled = "ReservedServiceCanceled"
        const val ServiceFinished = "ServiceFinished"
        const val ServiceStatusUpdated = "ServiceStatusUpdated"
        const val DriverAvailableUpdated = "DriverAvailableUpdated"
        const val BalanceUpdated = "BalanceUpdated"
        const val MessageCreated = "MessageCreated"
        const val ServiceUpdated = "ServiceUpdated"

        private lateinit var instance: SocketManager

    }
}
