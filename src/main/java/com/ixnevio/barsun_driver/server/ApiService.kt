package com.ixnevio.barsun_driver.server

import android.os.Handler
import android.os.Looper
import com.ixnevio.barsun_driver.Utils.Const
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit client of the driver API on Const.baseUrl(), with a plain Gson converter.
 * Replies are handed to the callbacks on the main thread, as the callbacks update the views.
 */
object ApiService {

    /**
     * Built on first use, so Const.baseUrl() is read once and every service shares one client.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(Const.baseUrl())
            .client(OkHttpClient.Builder().build())
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
    }

    /**
     * Lets Java callers write ApiService.createService(...).
     */
    @JvmStatic
    fun <S> createService(serviceClass: Class<S>): S = retrofit.create(serviceClass)
}
