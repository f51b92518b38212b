package com.belsanex.network.client

import android.util.Log
import com.ixnobex.feature.network.okhttp.ParamsProcessor
import com.ixnobex.feature.network.okhttp.interceptor.PublicParamsInterceptor
import okhttp3.Interceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import com.ixnobex.feature.network.okhttp.HttpClientFactory as SharedClient

/**
 * Retrofit services for one base URL. The client starts from the app's shared OkHttpClient, adds
 * the given interceptors, then the app's [PublicParamsInterceptor] puts the public params (and what
 * [paramsProcessor] or the configured post-processor adds) into every POST form; form fields win
 * over public params of the same name. Replies are read with Gson.
 */
class RetrofitBuilder(private val baseUrl: String) {

    /** Logs each call's method, URL and HTTP status. */
    var logEnabled: Boolean = false

    var paramsProcessor: ParamsProcessor? = null

    private val interceptors = ArrayList<Interceptor>()

    fun addInterceptor(interceptor: Interceptor): RetrofitBuilder {
        interceptors.add(interceptor)
        return this
    }

    fun <T> create(service: Class<T>): T {
        val builder = SharedClient.getClient().newBuilder()
        interceptors.forEach { builder.addInterceptor(it) }
        builder.addInterceptor(PublicParamsInterceptor(paramsProcessor))
        if (logEnabled) {
            builder.addInterceptor(Interceptor { chain ->
                val response = chain.proceed(chain.request())
                Log.d(TAG, "${chain.request().method()} ${chain.request().url()} -> ${response.code()}")
                response
            })
        }
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(builder.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(service)
    }

    private companion object {
        const val TAG = "RetrofitBuilder"
    }
}
