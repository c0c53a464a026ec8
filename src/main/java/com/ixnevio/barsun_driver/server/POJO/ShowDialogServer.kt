/*
 * Wraps the JSON config object, which Gson builds into a ServerDialog.Builder; it stays null when
 * config is absent.
 */
package com.ixnevio.barsun_driver.server.POJO

import com.ixnevio.barsun_driver.Utils.ServerDialog
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ShowDialogServer {

    @SerializedName("config")
    @Expose
    var config: ServerDialog.Builder? = null
        private set


}
