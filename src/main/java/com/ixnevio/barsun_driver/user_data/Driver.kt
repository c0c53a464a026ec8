/*
 * Builds the app's driver profile from a GetDataResult. It copies the plain fields directly and
 * wraps the nested active vehicle and bank type in ActiveVehicle and BankType. If the result is
 * null, nothing is copied and every field keeps its declared default: zero, an empty string, false
 * or null.
 */
package com.ixnevio.barsun_driver.user_data

import com.ixnevio.barsun_driver.server.POJO.GetDataResult

class Driver {
    var id: Int = 0
    var code: Int = 0
    var first_name: String = ""
    var last_name: String = ""
    var mobile: String = ""
    var avatar_url: String = ""
    var status: String = ""
    var activeVehicle: ActiveVehicle? = null
    var bankType: BankType? = null
    var iban: String = ""
    var account_owner = false
    var account_owner_full_name: String = ""
    var notifications = 0
    var balance: Int = 0
    var available: Boolean = false
    var absent: Boolean = false
    var status_description: String = ""
    /**
     * max_accuracy and min_satellites are the only fields with non-zero defaults (36 and 2). These
     * defaults last only when getDataResult is null, because otherwise the server values replace
     * them.
     */
    var max_accuracy = 36
    var min_satellites=2
    var ussd=""

    constructor(getDataResult: GetDataResult?) {
        if (getDataResult != null) {
            id = getDataResult.id
            code = getDataResult.code
            first_name = getDataResult.first_name
            last_name = getDataResult.last_name
            mobile = getDataResult.mobile
            avatar_url = getDataResult.avatar_url
            status = getDataResult.status
            // These wrappers are built even when the nested server objects are null. So once
            // getDataResult is non-null, activeVehicle and bankType are never null, only left at
            // their own defaults.
            activeVehicle = ActiveVehicle(getDataResult.activeVehicle)
            bankType = BankType(getDataResult.bankType)
            iban = getDataResult.iban
            account_owner = getDataResult.account_owner
            account_owner_full_name = getDataResult.account_owner_full_name
            notifications = getDataResult.notifications
            balance = getDataResult.balance
            available = getDataResult.available
            absent = getDataResult.absent
            status_description=getDataResult.status_description
            max_accuracy=getDataResult.max_accuracy
            min_satellites=getDataResult.min_satellites
            ussd=getDataResult.ussd
        }

    }
}
