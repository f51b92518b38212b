package com.ixnobex.feature.network.publish;

import com.ixnobex.feature.base.host.DataCrypto;
import com.ixnobex.feature.network.NetConfig;
import com.ixnobex.feature.network.okhttp.ParamsProcessor;
import com.ixnobex.feature.network.okhttp.EventTracker;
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

import retrofit2.Retrofit;

/**
 * Each createService call builds a new OkHttpClient and Retrofit for the base URL.
 */
public final class ServiceFactory {

    private String baseUrl;
    private boolean enableGzip;
    private List<Interceptor> interceptors;
    private List<retrofit2.c.a_2> adapters;
    private ParamsProcessor paramsProcessor;


    public ServiceFactory(String baseUrl) {
        this.baseUrl = baseUrl;
        // Gzip response handling is on by default.
        this.enableGzip = true;
        interceptors = new ArrayList<>();
        adapters = new ArrayList<>();
    }

    public final <T> T createService(Class<T> clazz) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // ExceptionReportInterceptor goes in first. Then come the custom interceptors, the common
        // ones, signing, public params, decryption and gzip, in that order.
        builder.a(new ExceptionReportInterceptor());

        for (Interceptor interceptor : interceptors) {
            builder.a(interceptor);
        }

        if (NetConfig.getConfig().getCommonInterceptors() != null) {
            for (Interceptor interceptor: NetConfig.getConfig().getCommonInterceptors()) {
                builder.a(interceptor);
            }
        }

        builder.a(new SignParamsInterceptor());

        builder.a(new PublicParamsInterceptor(paramsProcessor));

        // The decryption interceptor is only added when a DataCrypto is configured.
        DataCrypto dataCrypto = NetConfig.getConfig().getDataCrypto();
        if (dataCrypto != null) {
            builder.a(new DecryptInterceptor(dataCrypto, EventTracker.getInstance()));
        }

        if (enableGzip) {
            builder.a(new GzipResponseInterceptor());
        }

        // If the TLS socket factory cannot be created, the error is printed and the builder is
        // kept as it was.
        try {
            builder = builder.a(new TLSSocketFactory());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        builder.hostnameVerifier = new NemoHostnameVerifier();

        builder.a(60L, TimeUnit.SECONDS)
                .b(60L, TimeUnit.SECONDS)
                .c(60L, TimeUnit.SECONDS);

        // This is the same EventTracker instance given to DecryptInterceptor, whose callInfoMap it
        // reads.
        builder.a(EventTracker.getInstance().eventListenerFactory);
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // Adapters supplied to this factory are passed in before the one set in the chain below.
        for (retrofit2.c.a_2 adapter : adapters) {
            retrofitBuilder.a(adapter);
        }
        Retrofit retrofit = retrofitBuilder
                .a(retrofit2.a.a.a_2.a())
                .baseUrl(baseUrl)
                .client(builder.build())
                .build();
        return retrofit.create(clazz);
    }
}
