/*
 * Maps a JSON object carrying a token string, which is empty when the key is missing.
 */
package com.ixnevio.barsun_driver.server.POJO

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LoginResult {

    @SerializedName("token")
    @Expose
    val token: String = ""

}
