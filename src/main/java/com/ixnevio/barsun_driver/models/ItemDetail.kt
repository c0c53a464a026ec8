/*
 * Pairs a type name with a boolean flag and builds a display string from both.
 */
package com.ixnevio.barsun_driver.models

class ItemDetail{
    lateinit var type : String
    lateinit var textValue : String
    var value : Boolean = false
    constructor(type : String, value: Boolean) {
        this.type = type
        this.value = value
        // The text is the type, " : ", and one of two fixed labels chosen by value.
        this.textValue = type+" : "+if(value)"دارد" else "ندارد"
    }

}
