package com.ixnevio.barsun_driver.Utils

import android.content.res.Resources
import java.util.Locale

/**
 * The locale the app's resources are shown in.
 */
object LocaleManager {

    @JvmStatic
    fun getLocale(resources: Resources): Locale = resources.configuration.locales[0]
}
