package com.telroza.station.data.api.config

import com.telroza.station.R
import com.telroza.station.ad1.App
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** One OkHttp client adding [CommonHeaders] to every request; base URL from R.string.base_url. */
object RetrofitConfig {
    val baseUrl: String by lazy { App.applicationContext.getString(R.string.base_url) }

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor { chain -> chain.proceed(CommonHeaders.applyTo(chain.request().newBuilder()).build()) }
            .build()
    }

    private val retrofit: Retrofit by lazy {
        Retrofit.Builder().baseUrl(baseUrl).client(client)
            .addConverterFactory(GsonConverterFactory.create()).build()
    }

    fun <T> createService(service: Class<T>): T = retrofit.create(service)

    /** The tool (news) services live on the same backend. */
    fun <T> createToolService(service: Class<T>): T = retrofit.create(service)
}
