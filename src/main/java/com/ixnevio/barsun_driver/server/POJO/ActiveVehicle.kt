/*
 * Holds a vehicle record that Gson builds from JSON, reading each property from the key named in
 * its SerializedName; the nested vehicle_type object becomes a VehicleType, and any key the
 * response omits keeps the initial value set here.
 */
package com.ixnevio.barsun_driver.server.POJO

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ActiveVehicle {

    /**
     * Gson writes the backing field directly, so the private setter limits only Kotlin callers; id
     * stays 0 when the key is missing.
     */
    @SerializedName("id")
    @Expose
    var id: Int = 0
        private set
    @SerializedName("plaque")
    @Expose
    val plaque: String = ""
    @SerializedName("color")
    @Expose
    val color: String = ""
    @SerializedName("description")
    @Expose
    val description: String = ""
    @SerializedName("chassis_no")
    @Expose
    val chassis_no: String = ""
    @SerializedName("engine_no")
    @Expose
    val engine_no: String = ""
    /**
     * Defaults to 20 when the response has no percentage_of_commission key, because Gson runs the
     * no-argument constructor before filling fields.
     */
    @SerializedName("percentage_of_commission")
    @Expose
    val percentage_of_commission: Int = 20
    @SerializedName("insurance_no")
    @Expose
    val insurance_no: String = ""
    @SerializedName("insurance_expire_date")
    @Expose
    val insurance_expire_date: String = ""
    @SerializedName("fuel_type")
    @Expose
    val fuel_type: String = ""
    /**
     * single_deck and blanket both start as true, so a missing key reads as true rather than
     * false.
     */
    @SerializedName("single_deck")
    @Expose
    val single_deck: Boolean = true
    @SerializedName("blanket")
    @Expose
    val blanket: Boolean = true


    // owner info

    @SerializedName("owner_first_name")
    @Expose
    val owner_first_name: String = ""

    @SerializedName("owner_last_name")
    @Expose
    val owner_last_name: String = ""

    @SerializedName("owner_father_name")
    @Expose
    val owner_father_name: String = ""

    @SerializedName("owner_certificate_no")
    @Expose
    val owner_certificate_no: String = ""

    @SerializedName("owner_national_id_no")
    @Expose
    val owner_national_id_no: String = ""

    @SerializedName("owner_mobile")
    @Expose
    val owner_mobile: String = ""

    @SerializedName("owner_tel")
    @Expose
    val owner_tel: String = ""

    @SerializedName("owner_address")
    @Expose
    val owner_address: String = ""

    /**
     * Unlike the other owner fields, this one is nullable and stays null when the key is absent.
     */
    @SerializedName("owner_description")
    @Expose
    var owner_description: String? = null
        private set

    @SerializedName("active")
    @Expose
    val active: Boolean = true

    @SerializedName("restriction_area")
    @Expose
    var restriction_area: Boolean = false
        private set

    /**
     * Null when the response has no vehicle_type object, so check it before reading its id or
     * name.
     */
    @SerializedName("vehicle_type")
    @Expose
    var vehicle_type: VehicleType? = null
        private set

    @SerializedName("created_at")
    @Expose
    val created_at: String = ""

    @SerializedName("updated_at")
    @Expose
    val updated_at: String = ""



}
