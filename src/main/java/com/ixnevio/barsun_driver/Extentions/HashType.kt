package com.ixnevio.barsun_driver.Extentions

/**
 * The digest algorithms of StringExtentions' hash functions.
 */
internal enum class HashType {
    MD5,
    SHA1,
    SHA256;

}
