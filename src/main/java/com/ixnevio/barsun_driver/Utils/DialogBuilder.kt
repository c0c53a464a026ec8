/*
 * Plain holder for a dialog title and an optional context, with no behavior.
 */
package com.ixnevio.barsun_driver.Utils

import android.content.Context

class DialogBuilder {
    var title: String = ""
    var mContext: Context? = null

}
