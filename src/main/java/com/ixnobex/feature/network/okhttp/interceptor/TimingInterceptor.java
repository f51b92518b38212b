/*
 * Times the rest of the chain with System.nanoTime and converts the result to milliseconds. Any
 * failure is rethrown as an IOException that carries only the original message.
 */
package com.ixnobex.feature.network.okhttp.interceptor;

import com.ixnobex.feature.network.okhttp.NetMonitor;
import com.ixnobex.library.base.util.thread.TaskRunner;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 采集服务器请求耗时
 */
public final class TimingInterceptor implements Interceptor {

    /**
     * When null, no background task is scheduled.
     */
    private NetMonitor monitor;

    public TimingInterceptor(NetMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;

        long startTime = System.nanoTime();
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }

        // The long division happens before the value widens to double, so duration holds whole
        // milliseconds. For example, 2,700,000 ns gives 2.0.
        double duration = (System.nanoTime() - startTime) / 1000000;

        if (monitor != null){
            TaskRunner.execute(2, new Runnable(){
                @Override
                public void run() {
                    if (request == null) {
                        return;
                    }

                }
            });
        }
        return response;
    }

}
