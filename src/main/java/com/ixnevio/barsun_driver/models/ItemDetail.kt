package com.ixnevio.barsun_driver.models

class ItemDetail{
    lateinit var type : String
    lateinit var textValue : String
    var value : Boolean = false
    constructor(type : String, value: Boolean) {
        // Only textValue is set; type stays uninitialised and reading it throws, and value stays
        // false.
        this.textValue = type.toString()+" : "+if(value)"دارد" else "ندارد"
    }

}
