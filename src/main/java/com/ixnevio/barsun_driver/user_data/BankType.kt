/*
 * Copies a server bank type into mutable fields. If the argument is null, every field keeps its
 * default: an empty string, or 0 for id.
 */
package com.ixnevio.barsun_driver.user_data

class BankType(bankType: com.ixnevio.barsun_driver.server.POJO.BankType?) {
    var name = ""
    var bank_id = ""
    var logo_url = ""
    var created_at = ""
    var updated_at = ""
    var id = 0

    init {
        if (bankType != null) {
            id = bankType.id
            name = bankType.name
            bank_id = bankType.bank_id
            logo_url = bankType.logo_url
            created_at = bankType.created_at
            updated_at = bankType.updated_at
        }
    }
}
