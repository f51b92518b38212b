package com.belsanex.network.interceptor;

import com.belsanex.network.constant.NetworkConstants;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the signed-in user's id and login type as the headers {@code uid} and {@code login_type}.
 */
public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        NetworkConstants constants = NetworkConstants.getInstance();
        Request request = chain.request().newBuilder()
                .header("uid", constants.getUserId())
                .header("login_type", constants.getLoginType())
                .build();
        return chain.proceed(request);
    }
}
