package com.ixnevio.barsun_driver.Extentions

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Функция расширения для перевода millisToDate
 */
fun Long.date(pattern: String = "yyyy-MM-dd HH:mm:ss"): String = SimpleDateFormat(pattern, Locale.getDefault()).format(this)
