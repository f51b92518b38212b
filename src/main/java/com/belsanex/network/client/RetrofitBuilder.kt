package com.belsanex.network.client

import android.util.Log
import com.belsanex.network.ParamProvider
import com.ixnobex.feature.network.okhttp.ParamsProcessor
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.TreeMap
import com.ixnobex.feature.network.okhttp.HttpClientFactory as SharedClient

/**
 * Retrofit services for one base URL. The client starts from the app's shared OkHttpClient, adds
 * the given interceptors, then puts the public params (and what [paramsProcessor] adds) into every
 * POST form; form fields win over public params of the same name. Replies are read with Gson.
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

    private class PublicParamsInterceptor(private val processor: ParamsProcessor?) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val body = request.body()
            if (request.method() != "POST" || body !is FormBody) {
                return chain.proceed(request)
            }
            val params = TreeMap(ParamProvider().params)
            for (i in 0 until body.size()) {
                params[body.name(i)] = body.value(i)
            }
            processor?.process(params)
            val form = FormBody.Builder()
            params.forEach { (k, v) -> if (k != null && v != null) form.add(k, v) }
            return chain.proceed(request.newBuilder().method(request.method(), form.build()).build())
        }
    }

    private companion object {
        const val TAG = "RetrofitBuilder"
    }
}
