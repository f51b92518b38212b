/*
 * Uploads an avatar image as a multipart form instead of the form POST that AccountRequest
 * prepares. The superclass is still built with the uid param, the user/avatar path and
 * UserResponse as the reply type. sendRequest then builds its own OkHttp request to the same
 * address and enqueues it with this object as the callback.
 */
package com.belsanex.login.api.request;

import com.belsanex.login.api.AccountRequest;
import com.belsanex.login.network.UserResponse;
import com.belsanex.network.base.ParamsBuilder;
import com.ixnobex.feature.network.okhttp.HttpClientFactory;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Uploads a new avatar picture for the user (user/avatar, multipart: the common params, uid and
 * the file as "avatar"); the reply carries the user's fields with the new avatar_url.
 */
public final class AvatarUploadRequest extends AccountRequest<UserResponse> {

    private final boolean debug;
    private final String uid;
    private final String path;

    private AvatarUploadRequest(boolean debug, String uid, String path, com.ixnobex.feature.network.okhttp.callback.ResponseCallback<?> callback) {
        super(debug, "user/avatar", params("uid", uid), callback, UserResponse.class);
        this.debug = debug;
        this.uid = uid;
        this.path = path;
    }

    public static AvatarUploadRequest create(boolean debug, String uid, String path, com.ixnobex.feature.network.okhttp.callback.ResponseCallback<?> callback) {
        return new AvatarUploadRequest(debug, uid, path, callback);
    }

    @Override
    public void sendRequest() {
        // A null path becomes an empty one, because new File(null) throws. An empty path, a
        // missing file or a directory ends in onFailure with an IOException, and nothing is sent.
        File file = new File(path == null ? "" : path);
        if (!file.isFile()) {
            onFailure(null, new IOException("no picture at " + path));
            return;
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The common params go first, skipping null values in the same way the base builder does.
        for (Map.Entry<String, String> e : ParamsBuilder.buildCommonParams().entrySet()) {
            if (e.getValue() != null) {
                body.addFormDataPart(e.getKey(), e.getValue());
            }
        }
        // uid is always sent, as an empty value when null.
        body.addFormDataPart("uid", uid == null ? "" : uid);
        // The file is sent under its own name with type image/jpeg.
        body.addFormDataPart("avatar", file.getName(), RequestBody.create(MediaType.get("image/jpeg"), file));
        Request request = new Request.Builder().url(url(debug, "user/avatar")).post(body.build()).build();
        HttpClientFactory.getClient().newCall(request).enqueue(this);
    }
}
