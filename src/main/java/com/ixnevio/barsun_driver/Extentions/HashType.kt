package com.ixnevio.barsun_driver.Extentions

/**
 * This is private to this file, so nothing outside it can refer to these values.
 */
private enum class HashType {
    MD5,
    SHA1,
    SHA256;

}
