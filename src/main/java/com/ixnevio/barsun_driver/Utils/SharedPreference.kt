/*
 * Keeps the driver app's tokens, image paths, pending-event flags and ids as key-value pairs in
 * the default SharedPreferences of the Context a caller passes. Every accessor first gets that
 * store through getSharedPreferences, which returns null for a null Context. Flag and id setters
 * written with ?. then skip the write silently, while getters and string setters use !! and throw
 * NullPointerException. Writes go through the androidx edit block, which by default applies the
 * change asynchronously, though the in-memory store updates at once. The object holds no state of
 * its own; all shared state lives in that preferences file under the keys below.
 */
package com.ixnevio.barsun_driver.Utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Log
import androidx.core.content.edit

object SharedPreference {

    /**
     * Key names under which each value is stored; every key is distinct, so each getter reads back
     * only what its matching setter wrote.
     */
    private const val PREF_TOKEN = "PREF_TOKEN"
    private const val PREF_SERVER_DIALOG_CONFIG = "PREF_SERVER_DIALOG_CONFIG"
    private const val PREF_FCM_TOKEN = "PREF_FCM_TOKEN"
    private const val PREF_FACTOR_IMAGE_PATH = "PREF_FACTOR_IMAGE_PATH"
    private const val PREF_SIGN_IMAGE_PATH = "PREF_SIGN_IMAGE_PATH"
    private const val MESSAGE_DIALOG = "MESSAGE_DIALOG"
    private const val CANCEL_SERVICE_PENDING = "CANCEL_SERVICE_PENDING"
    private const val NEW_SERVICE_PENDING = "NEW_SERVICE_PENDING"
    private const val NEW_RESERVE_SERVICE_PENDING = "NEW_RESERVE_SERVICE_PENDING"
    private const val LAST_NETWORK_STATE = "LAST_NETWORK_STATE"
    private const val ALARM_PENDING = "ALARM_PENDING"
    private const val ALARM_INDEX_PENDING = "ALARM_INDEX_PENDING"
    private const val SERVICE_ALERT_PENDING = "SERVICE_ALERT_PENDING"
    private const val EXIT_ALERT_PENDING = "EXIT_ALERT_PENDING"
    private const val DEST_ALERT_PENDING = "DEST_ALERT_PENDING"
    private const val BASE_ALERT_PENDING = "BASE_ALERT_PENDING"
    private const val FINISH_SERVICE_PENDING = "FINISH_SERVICE_PENDING"
    private const val PREF_DRIVER_ID = "PREF_DRIVER_ID"
    private const val PREF_NEW_SERVICE_ID = "PREF_NEW_SERVICE_ID"
    private const val PREF_NEW_RESERVE_SERVICE_ID = "PREF_NEW_RESERVE_SERVICE_ID"
    private const val PREF_POWER_SAVING = "PREF_POWER_SAVING"

    /**
     * Returns null only when ctx is null; otherwise every accessor resolves the app's one default
     * preferences file, so all of them share one store.
     */
    private fun getSharedPreferences(ctx: Context?): SharedPreferences? {
        return if(ctx != null){
            PreferenceManager.getDefaultSharedPreferences(ctx)
        } else null
    }

    /**
     * Returns null when no token has been stored, and throws through !! for a null context.
     */
    fun getToken(context: Context?): String? =
        getSharedPreferences(context)!!.getString(PREF_TOKEN, null)

    fun setToken(token: String?, context: Context?) {
        // The null check only logs; the !! on the next line still throws for a null context, so
        // nothing is written.
        if(context == null){
            Log.e("debugContext", "NULLLLLLLLLLLLLLLLLLLLL")
        }
        // Storing a null token removes the key, so getToken then returns null again.
        getSharedPreferences(context)!!.edit {
            putString(PREF_TOKEN, token)
        }
    }

    fun getServerDialogConfig(context: Context?): String? =
        getSharedPreferences(context)!!.getString(PREF_SERVER_DIALOG_CONFIG, null)

    fun setServerDialogConfig(config: String?, context: Context?) {
        if(context == null){
            Log.e("debugContext", "NULLLLLLLLLLLLLLLLLLLLL")
        }
        getSharedPreferences(context)!!.edit {
            putString(PREF_SERVER_DIALOG_CONFIG, config)
        }
    }

    fun getFcmToken(context: Context?): String? =
        getSharedPreferences(context)!!.getString(PREF_FCM_TOKEN, null)

    fun setFcmToken(token: String?, context: Context?) {
        if(context == null){
            Log.e("debugContext", "NULLLLLLLLLLLLLLLLLLLLL")
        }
        getSharedPreferences(context)!!.edit {
            putString(PREF_FCM_TOKEN, token)
        }
    }

    fun getFactorImagePath(context: Context?): String? =
        getSharedPreferences(context)!!.getString(PREF_FACTOR_IMAGE_PATH, null)

    fun setFactorImagePath(path: String?, context: Context?) {
        if(context == null){
            Log.e("debugContext", "NULLLLLLLLLLLLLLLLLLLLL")
        }
        getSharedPreferences(context)!!.edit {
            putString(PREF_FACTOR_IMAGE_PATH, path)
        }
    }

    fun getSignImagePath(context: Context?): String? =
        getSharedPreferences(context)!!.getString(PREF_SIGN_IMAGE_PATH, null)

    fun setSignImagePath(path: String?, context: Context?) {
        if(context == null){
            Log.e("debugContext", "NULLLLLLLLLLLLLLLLLLLLL")
        }
        getSharedPreferences(context)!!.edit {
            putString(PREF_SIGN_IMAGE_PATH, path)
        }
    }

    fun setMessageEvent(message: String?, context: Context?) {
        if(context == null){
            Log.e("debugContext", "NULLLLLLLLLLLLLLLLLLLLL")
        }
        getSharedPreferences(context)!!.edit {
            putString(MESSAGE_DIALOG, message)
        }
    }

    /**
     * Returns the last message stored by setMessageEvent, or null if none was stored or null was
     * set.
     */
    fun getMessageEvent(context: Context?): String? =
        getSharedPreferences(context)!!.getString(MESSAGE_DIALOG, null)

    fun setNewServicePending(value: Boolean, context: Context?){
        // Unlike the string setters, a null context makes ?. skip the write silently instead of
        // throwing.
        getSharedPreferences(context)?.edit {
            putBoolean(NEW_SERVICE_PENDING, value)
        }
    }

    fun setNewReserveServicePending(value: Boolean, context: Context?){
        getSharedPreferences(context)?.edit {
            putBoolean(NEW_RESERVE_SERVICE_PENDING, value)
        }
    }    

    /**
     * The context parameter is non-null here, so the ?. below never skips the write.
     */
    fun setPowerSavingState(value: Boolean, context: Context){
        getSharedPreferences(context)?.edit {
            // Stored as an Int rather than a Boolean so an absent key can be told apart from
            // false.
            putInt(PREF_POWER_SAVING,if(value) 1 else 0)
        }
    }

    // -1 means the state was never stored
    fun getPowerSavingState(context: Context?): Boolean? {
        val value = getSharedPreferences(context)!!.getInt(PREF_POWER_SAVING, -1)
        // For example, stored 1 gives true, stored 0 gives false, and an absent key reads as -1
        // and so returns null, which callers must handle.
        return if(value != -1) value == 1 else null
    }

    fun setAlarmPending(value: Boolean, context: Context?){
        getSharedPreferences(context)?.edit {
            putBoolean(ALARM_PENDING, value)
        }
    }

    /**
     * Overwrites any earlier value; only one pending index is kept.
     */
    fun setAlarmIndexPending(value: Int, context: Context?){
        getSharedPreferences(context)?.edit {
            putInt(ALARM_INDEX_PENDING, value)
        }
    }

    fun getAlarmIndexPending(context: Context): Int {
        // Returns 0 when unset, so an unset index reads the same as a stored 0; because context is
        // non-null, the !! here never throws.
        return getSharedPreferences(context)?.getInt(ALARM_INDEX_PENDING, 0)!!
    }

    fun setAlarmAccepted(id: String, context: Context?){
        getSharedPreferences(context)?.edit {
            // The id itself becomes the preference key, so each accepted id gets its own flag
            // beside the fixed keys. This method only ever sets that flag to true.
            putBoolean(id, true)
        }
    }

    /**
     * Returns false for any id never passed to setAlarmAccepted; a null context throws through !!.
     */
    fun getAlarmAccept(id: String, context: Context?): Boolean {
        return getSharedPreferences(context)?.getBoolean(id, false)!!
    }

    fun setBaseAlertPending(value: Boolean, context: Context?){
        getSharedPreferences(context)?.edit {
            putBoolean(BASE_ALERT_PENDING, value)
        }
    }

    fun getBaseAlertPending(context: Context?): Boolean {
        // The ?. followed by !! means a null context still throws NullPointerException instead of
        // returning the false default. The same holds for every Boolean getter below.
        return getSharedPreferences(context)?.getBoolean(BASE_ALERT_PENDING, false)!!
    }

    fun setServiceAlertPending(value: Boolean, context: Context?){
        getSharedPreferences(context)?.edit {
            putBoolean(SERVICE_ALERT_PENDING, value)
        }
    }

    fun getServiceAlertPending(context: Context?): Boolean {
        return getSharedPreferences(context)?.getBoolean(SERVICE_ALERT_PENDING, false)!!
    }

    fun setExitAlertPending(value: Boolean, context: Context?){
        getSharedPreferences(context)?.edit {
            putBoolean(EXIT_ALERT_PENDING, value)
        }
    }

    fun getExitAlertPending(context: Context?): Boolean {
        return getSharedPreferences(context)?.getBoolean(EXIT_ALERT_PENDING, false)!!
    }

    fun setDestAlertPending(value: Boolean, context: Context?){
        getSharedPreferences(context)?.edit {
            putBoolean(DEST_ALERT_PENDING, value)
        }
    }

    fun getDestAlertPending(context: Context?): Boolean {
        return getSharedPreferences(context)?.getBoolean(DEST_ALERT_PENDING, false)!!
    }

    fun getNewServicePending(context: Context?): Boolean {
        return getSharedPreferences(context)?.getBoolean(NEW_SERVICE_PENDING, false)!!
    }

    fun getNewReserveServicePending(context: Context?): Boolean {
        return getSharedPreferences(context)?.getBoolean(NEW_RESERVE_SERVICE_PENDING, false)!!
    }

    fun getAlarmPending(context: Context?): Boolean{
        return getSharedPreferences(context)?.getBoolean(ALARM_PENDING, false)!!
    }

    fun setCancelServicePending(value: Boolean, context: Context?){
        getSharedPreferences(context)?.edit {
            putBoolean(CANCEL_SERVICE_PENDING, value)
        }
    }

    fun getCancelServicePending(context: Context?): Boolean {
        return getSharedPreferences(context)?.getBoolean(CANCEL_SERVICE_PENDING, false)!!
    }

    fun setLastNetworkState(value: Boolean, context: Context?){
        getSharedPreferences(context)?.edit {
            putBoolean(LAST_NETWORK_STATE, value)
        }
    }

    fun getLastNetworkState(context: Context?): Boolean {
        // Unlike the other flags this defaults to true, so before any state is stored the getter
        // reports true.
        return getSharedPreferences(context)?.getBoolean(LAST_NETWORK_STATE, true)!!
    }

    fun setFinishServicePending(value: Boolean, context: Context?){
        getSharedPreferences(context)?.edit {
            putBoolean(FINISH_SERVICE_PENDING, value)
        }
    }

    fun getFinishServicePending(context: Context?): Boolean {
        return getSharedPreferences(context)?.getBoolean(FINISH_SERVICE_PENDING, false)!!
    }

    fun setDriverId(value: Int, context: Context?){
        getSharedPreferences(context)?.edit {
            putInt(PREF_DRIVER_ID, value)
        }
    }

    fun getDriverID(context: Context?): Int{
        // Returns 0 when no driver id has been stored, so 0 also stands for no stored id.
        return getSharedPreferences(context)?.getInt(PREF_DRIVER_ID, 0)!!
    }

    fun setNewServiceId(value: Int, context: Context?){
        getSharedPreferences(context)?.edit {
            putInt(PREF_NEW_SERVICE_ID, value)
        }
    }

    fun getNewServiceId(context: Context?): Int{
        // Like getDriverID, this returns 0 both for nothing stored and for a stored 0.
        return getSharedPreferences(context)?.getInt(PREF_NEW_SERVICE_ID, 0)!!
    }

    fun setNewReserveServiceId(value: Int, context: Context?){
        getSharedPreferences(context)?.edit {
            putInt(PREF_NEW_RESERVE_SERVICE_ID, value)
        }
    }

    fun getNewReserveServiceId(context: Context?): Int{
        // Same 0 default as getNewServiceId, kept under its own key so the reserve and regular
        // service ids never overwrite each other.
        return getSharedPreferences(context)?.getInt(PREF_NEW_RESERVE_SERVICE_ID, 0)!!
    }
}
