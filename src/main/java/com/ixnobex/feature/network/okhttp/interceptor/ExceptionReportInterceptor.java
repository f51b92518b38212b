/*
 * Wraps the whole remaining chain. IOExceptions pass on unchanged, while any other Throwable,
 * including runtime exceptions and errors, is sent to the configured CrashReporter together with
 * the request. It is then rethrown as an IOException, so callers see an ordinary I/O failure.
 */
package com.ixnobex.feature.network.okhttp.interceptor;

import com.ixnobex.feature.network.NetConfig;
import com.ixnobex.feature.network.publish.config.CrashReporter;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class ExceptionReportInterceptor implements Interceptor {

    public ExceptionReportInterceptor() {

    }

    @Override
    public final Response intercept(Chain chain) throws IOException {
        try{
            return chain.proceed(chain.request());
        } catch (Throwable ex){
            if (ex instanceof IOException){
                throw (IOException) ex ;
            }

            CrashReporter crashReporter = NetConfig.getConfig().getCrashReporter();
            if(crashReporter != null){
                String extraInfo = "on unexpected exception "+ ex.toString() + ", request=" + chain.request();
                crashReporter.report(ex, extraInfo);
            }
            // The original throwable is kept as the cause.
            throw new IOException(ex);
        }
    }
}
