/*
 * Extension helpers for strings: hashing to lowercase hex, regex checks for email and phone
 * formats, case-insensitive equality, and date parsing that returns null on failure. The three
 * hash functions share one digest routine and pass the HashType constant's name as the algorithm
 * name.
 */
package com.ixnevio.barsun_driver.Extentions

import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Throws(IOException::class, NoSuchAlgorithmException::class)
fun String.applyMD5() = hashWithAlgorithm(this, HashType.MD5)
@Throws(IOException::class, NoSuchAlgorithmException::class)
fun String.applySHA1() = hashWithAlgorithm(this, HashType.SHA1)
@Throws(IOException::class, NoSuchAlgorithmException::class)
fun String.applySHA256() = hashWithAlgorithm(this, HashType.SHA256)

@Throws(IOException::class, NoSuchAlgorithmException::class)
private fun hashWithAlgorithm(value: String, type: HashType): String {
    // The string is encoded as UTF-8, and each digest byte becomes two hex digits, so an MD5
    // result is 32 characters.
    return MessageDigest.getInstance(type.name).digest(value.toByteArray()).joinToString("") { "%02x".format(it) }
}

/**
 * The domain must hold at least one dot, and every part may contain only word characters.
 */
fun String.isEmail() = this.matches("^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)\$".toRegex())
/**
 * Accepts 11 digits that start with 1, followed by 3, 4, 5, 7 or 8.
 */
fun String.isPhone() = this.matches("^1([34578])\\d{9}\$".toRegex())
fun String.equalsIgnoreCase(other: String) = this.toLowerCase().contentEquals(other.toLowerCase())

fun String.dateInFormat(format: String): Date? {
    return try {
        // The default locale decides month and day names, and parsing may stop before the end of
        // the string.
        SimpleDateFormat(format, Locale.getDefault()).parse(this)
    } catch (e: ParseException) {
        // A bad pattern throws IllegalArgumentException, which this block does not catch.
        e.printStackTrace()
        null
    }
}
