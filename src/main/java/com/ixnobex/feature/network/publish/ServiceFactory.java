/*
 * Builds Retrofit service proxies on a client derived from the shared HttpClientFactory client.
 * That client gets a fixed interceptor stack, a TLS socket factory, a hostname verifier, 60-second
 * timeouts, the EventTracker listener and Gson conversion. Application interceptors see requests
 * in the order they are added and responses in reverse. So requests pass crash reporting, the
 * instance and common interceptors, signing and then public parameters, while responses are
 * decompressed before decryption reads them. Each createService call builds a new client and a new
 * Retrofit instance.
 */
package com.ixnobex.feature.network.publish;

import com.ixnobex.feature.base.host.DataCrypto;
import com.ixnobex.feature.network.NetConfig;
import com.ixnobex.feature.network.okhttp.ParamsProcessor;
import com.ixnobex.feature.network.okhttp.EventTracker;
import com.ixnobex.feature.network.okhttp.HttpClientFactory;
import com.ixnobex.feature.network.okhttp.interceptor.DecryptInterceptor;
import com.ixnobex.feature.network.okhttp.interceptor.ExceptionReportInterceptor;
import com.ixnobex.feature.network.okhttp.interceptor.GzipResponseInterceptor;
import com.ixnobex.feature.network.okhttp.interceptor.PublicParamsInterceptor;
import com.ixnobex.feature.network.okhttp.interceptor.SignParamsInterceptor;
import com.ixnobex.feature.network.utils.NemoHostnameVerifier;
import com.ixnobex.feature.network.utils.TLSSocketFactory;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ServiceFactory {

    private String baseUrl;
    private boolean enableGzip;
    private List<Interceptor> interceptors;
    private List<CallAdapter.Factory> adapters;
    private ParamsProcessor paramsProcessor;


    public ServiceFactory(String baseUrl) {
        this.baseUrl = baseUrl;
        this.enableGzip = true;
        interceptors = new ArrayList<>();
        adapters = new ArrayList<>();
    }

    public final <T> T createService(Class<T> clazz) {
        // newBuilder starts from the shared client's settings and shares its connection pool and
        // dispatcher.
        OkHttpClient.Builder builder = HttpClientFactory.getClient().newBuilder();
        // Added first, this interceptor is outermost and catches exceptions thrown by every
        // interceptor added after it.
        builder.addInterceptor(new ExceptionReportInterceptor());

        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }

        if (NetConfig.getConfig().getCommonInterceptors() != null) {
            for (Interceptor interceptor: NetConfig.getConfig().getCommonInterceptors()) {
                builder.addInterceptor(interceptor);
            }
        }

        // Signing runs before PublicParamsInterceptor, so parameters that interceptor adds later
        // were not part of the map SignHelper saw.
        builder.addInterceptor(new SignParamsInterceptor());

        builder.addInterceptor(new PublicParamsInterceptor(paramsProcessor));

        DataCrypto dataCrypto = NetConfig.getConfig().getDataCrypto();
        if (dataCrypto != null) {
            // Added only when a crypto is configured. It sits inside signing and outside gzip, so
            // it reads the body after decompression.
            builder.addInterceptor(new DecryptInterceptor(dataCrypto, EventTracker.getInstance()));
        }

        if (enableGzip) {
            // Added last, this interceptor is nearest the network, so the Accept-Encoding header
            // it sets reaches the server.
            builder.addInterceptor(new GzipResponseInterceptor());
        }

        // If building the TLS factory throws, the error is only printed and the client keeps the
        // SSL settings it already had.
        try {
            TLSSocketFactory tlsSocketFactory = new TLSSocketFactory();
            builder = builder.sslSocketFactory(tlsSocketFactory, tlsSocketFactory.trustManager());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        builder.hostnameVerifier(new NemoHostnameVerifier());

        builder.connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS);

        // This listener factory lets EventTracker keep the per-call entries that
        // DecryptInterceptor updates.
        builder.eventListenerFactory(EventTracker.getInstance().eventListenerFactory);
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // Retrofit consults call adapter factories in the order they are added.
        for (CallAdapter.Factory adapter : adapters) {
            retrofitBuilder.addCallAdapterFactory(adapter);
        }
        Retrofit retrofit = retrofitBuilder
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .client(builder.build())
                .build();
        return retrofit.create(clazz);
    }
}
