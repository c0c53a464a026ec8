package com.ixnevio.barsun_driver.server

import com.ixnevio.barsun_driver.Utils.Const
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit client of the driver API on Const.baseUrl(), with a plain Gson converter.
 */
object ApiService {

    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(Const.baseUrl())
            .client(OkHttpClient.Builder().build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    @JvmStatic
    fun <S> createService(serviceClass: Class<S>): S = retrofit.create(serviceClass)
}
