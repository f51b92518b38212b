/*
 * Requests gzip for every call and inflates gzip-encoded successful responses itself. Because the
 * header is set by hand, OkHttp leaves the compressed body for this interceptor to decompress. The
 * inflated text is returned as a new body without the Content-Encoding header.
 */
package com.ixnobex.feature.network.okhttp.interceptor;

import android.text.TextUtils;

import com.ixnobex.library.base.utils.GzipUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * This interceptor decompresses the HTTP response body.
 */
public final class GzipResponseInterceptor implements Interceptor {
    @Override
    public final Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request().newBuilder().header("Accept-Encoding", "gzip").build();

        Response originalResponse = chain.proceed(originalRequest);

        if (originalResponse != null &&
                originalResponse.isSuccessful() &&
                "gzip".equalsIgnoreCase(originalResponse.header("Content-Encoding"))) {
            // This reads the whole body into memory and consumes it, so both outcomes below build
            // a new body.
            byte[] originalBytes = originalResponse.body().bytes();
            String resultString = GzipUtils.uncompressToString(originalBytes, "UTF-8");
            // If decompression yields empty text, the original body bytes are returned.
            if (!TextUtils.isEmpty(resultString)) {
                ResponseBody body = ResponseBody.create(originalResponse.body().contentType(), resultString);
                Response.Builder builder = originalResponse.newBuilder();
                builder.body(body);
                // The header is removed because the body is now plain text.
                builder.removeHeader("Content-Encoding");
                return builder.build();
            }
            // This fallback keeps the raw bytes and the gzip header unchanged.
            return originalResponse.newBuilder()
                    .body(ResponseBody.create(originalResponse.body().contentType(), originalBytes))
                    .build();
        }

        return originalResponse;
    }
}
