/*
 * Maps a response holding profile, balance, bank, notification and vehicle data into one object.
 * Gson fills the flat fields directly and builds nested objects for active_vehicle, bank_type,
 * show_dialog and active_service. Each nested object stays null when its key is absent. Fields
 * with a private setter are still written by Gson through reflection.
 */
package com.ixnevio.barsun_driver.server.POJO

import com.ixnevio.barsun_driver.server.RoboPojo.ApproveResult
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetDataResult {

    @SerializedName("id")
    @Expose
    var id: Int = 0
        private set

    @SerializedName("mobile")
    @Expose
    val mobile: String = ""

    @SerializedName("first_name")
    @Expose
    val first_name: String = ""

    @SerializedName("last_name")
    @Expose
    val last_name: String = ""

    @SerializedName("avatar_url")
    @Expose
    val avatar_url: String = ""

    @SerializedName("status")
    @Expose
    val status: String = ""

    @SerializedName("status_description")
    @Expose
    val status_description: String = ""

    @SerializedName("absent")
    @Expose
    var absent: Boolean = false
        private set

    @SerializedName("available")
    @Expose
    var available: Boolean = false
        private set


    /**
     * The property name differs from the JSON key active_vehicle; Gson reads the key given in
     * SerializedName, not the property name.
     */
    @SerializedName("active_vehicle")
    @Expose
    var activeVehicle: ActiveVehicle? = null
        private set

    @SerializedName("account_owner")
    @Expose
    var account_owner: Boolean = false
        private set

    @SerializedName("account_owner_full_name")
    @Expose
    val account_owner_full_name: String = ""

    @SerializedName("balance")
    @Expose
    var balance: Int = 0
        private set

    @SerializedName("iban")
    @Expose
    val iban: String = ""

    @SerializedName("bank_type")
    @Expose
    var bankType: BankType? = null
        private set

    @SerializedName("notifications")
    @Expose
    var notifications: Int = 0
        private set

    @SerializedName("ussd")
    @Expose
    val ussd: String = ""

    @SerializedName("show_dialog")
    @Expose
    var show_dialog: ShowDialogServer? = null
        private set

    /**
     * max_accuracy defaults to 31 and min_satellites to 4 when the response omits them, since the
     * initializers run before Gson fills fields.
     */
    @SerializedName("max_accuracy")
    @Expose
    val max_accuracy: Int = 31

    @SerializedName("min_satellites")
    @Expose
    val min_satellites: Int = 4

    @SerializedName("active_service")
    @Expose
    var active_service: ApproveResult? = null
        private set

    /**
     * Stays 0 unless the response carries a code key.
     */
    @SerializedName("code")
    @Expose
    var code: Int = 0
        private set


}
