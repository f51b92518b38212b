/*
 * Calls the PAN service at one of two base URLs, picked by the debug flag in host. queryStatus
 * fills the params and goes through post, which builds a form POST with the library's request
 * builder and shared client. upload replaces sendRequest to build a multipart body itself: the
 * common params, the form fields and the picture file. Every reply is parsed with Gson into
 * PanCardResponse.
 */
package com.belsanex.pancard.api;

import com.belsanex.network.base.ParamsBuilder;
import com.ixnobex.feature.network.okhttp.BaseRequest;
import com.ixnobex.feature.network.okhttp.HttpClientFactory;
import com.ixnobex.feature.network.okhttp.HttpRequest;
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The PAN (KYC) service: a user's PAN-card status (pancard/status) and the upload of the card
 * (pancard/upload, multipart with the picture as "pic"). Both answer a {@link PanCardResponse}.
 */
public final class PanCardApi {

    private static final String DEBUG_HOST = "http://203.0.113.10:7212/";
    private static final String RELEASE_HOST = "https://kyc.service.example/vapi/pancard/";

    private PanCardApi() {
    }

    /** The PAN service's base URL. */
    public static String host(boolean debug) {
        return debug ? DEBUG_HOST : RELEASE_HOST;
    }

    public static BaseRequest<Object> queryStatus(boolean debug, String app, String uid, String cuid,
                                                  ResponseCallback<Object> callback) {
        // Starts from the public params plus the user values. mid, uid and cuid are put afterwards
        // and win over same-named keys. For example, the stored user uid is replaced by the uid
        // argument.
        Map<String, String> params = ParamsBuilder.buildCommonParams();
        params.put("mid", app);
        params.put("uid", uid);
        params.put("cuid", cuid);
        // The reply is parsed as PanCardResponse even though the request is typed Object.
        return post(debug, "pancard/status", params, PanCardResponse.class, callback);
    }

    /** A form POST to the PAN service with the common params, its answer parsed as {@code answer}. */
    public static <T> BaseRequest<T> post(boolean debug, String path, Map<String, String> params,
                                          final Class<?> answer, ResponseCallback<T> callback) {
        HttpRequest.RequestBuilder<T> builder = new HttpRequest.RequestBuilder<>();
        builder.baseUrl = host(debug);
        builder.path = path;
        builder.params = params;
        builder.method = HttpRequest.METHOD_POST;
        builder.callback = callback;
        builder.client = HttpClientFactory.getClient();
        return new BaseRequest<T>(builder, path) {
            @Override
            public Object parse(String body) {
                // Parses into the class given at runtime, so the callback's T has to match answer.
                return mGson.fromJson(body, answer);
            }
        };
    }

    /** Sends the form's fields and the picture file. */
    public static BaseRequest<PanCardResponse> upload(boolean debug, final Map<String, String> fields,
                                                      final String picPath,
                                                      ResponseCallback<PanCardResponse> callback) {
        // No params or method are set here, because sendRequest below builds the whole request.
        final HttpRequest.RequestBuilder<PanCardResponse> builder = new HttpRequest.RequestBuilder<>();
        builder.baseUrl = host(debug);
        builder.path = "pancard/upload";
        builder.callback = callback;
        return new BaseRequest<PanCardResponse>(builder, "pancard/upload") {
            @Override
            public Object parse(String body) {
                return mGson.fromJson(body, PanCardResponse.class);
            }

            @Override
            public void sendRequest() {
                // A null path becomes an empty path, which isFile rejects. The caller then gets an
                // IOException through onFailure and no request is sent.
                File file = new File(picPath == null ? "" : picPath);
                if (!file.isFile()) {
                    onFailure(null, new IOException("no picture at " + picPath));
                    return;
                }
                MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
                // The common params go first, skipping null values and any key that fields also
                // holds, so a form field replaces a common param of the same name.
                for (Map.Entry<String, String> e : ParamsBuilder.buildCommonParams().entrySet()) {
                    if (e.getValue() != null && !fields.containsKey(e.getKey())) {
                        body.addFormDataPart(e.getKey(), e.getValue());
                    }
                }
                for (Map.Entry<String, String> e : fields.entrySet()) {
                    // A null field value is sent as an empty part.
                    body.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
                // The picture is sent under the part name "pic" with the file's own name, and
                // always typed image/jpeg.
                body.addFormDataPart("pic", file.getName(), RequestBody.create(MediaType.get("image/jpeg"), file));
                Request request = new Request.Builder().url(buildRequestUrl(builder)).post(body.build()).build();
                // The request object itself is passed as the OkHttp callback, so replies reach its
                // own failure and parse handling.
                HttpClientFactory.getClient().newCall(request).enqueue(this);
            }
        };
    }
}
