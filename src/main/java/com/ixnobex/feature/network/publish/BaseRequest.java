/*
 * Parses a JSON response string into T, the type argument given by a concrete subclass. When
 * response decoding is enabled, string fields such as "data" and "opdata" are first decrypted and
 * parsed into nested JSON. Each call's outcome and elapsed time go to NetLogHelper. sendRequest
 * records the start time that the success and non-2xx logs subtract from, while transport failures
 * are logged with a duration of 0.
 */
package com.ixnobex.feature.network.publish;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.ixnobex.feature.base.host.DataCrypto;
import com.ixnobex.feature.network.NetConfig;
import com.ixnobex.feature.network.okhttp.HttpRequest;
import com.ixnobex.feature.network.publish.config.NetLogHelper;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class BaseRequest<T> extends HttpRequest<T> {
    public static final int REQUEST_STATE_SUCCESS = 1;
    public static final String TAG = "BaseNemoRequest";

    /**
     * These are the default keys, and subclasses can override decodeKeys to change them.
     */
    private static final String[] defaultDecodeKey = {"data", "opdata"};

    /**
     * The api value is copied from the builder so every log entry names the endpoint.
     */
    private RequestBuilder<T> builder;
    private long startCallTime;
    private String api;

    public BaseRequest(RequestBuilder<T> builder) {
        super(builder);
        this.builder = builder;
        api = builder.api;
    }

    @Override
    public String buildRequestUrl(RequestBuilder<T> builder) {
        return super.buildRequestUrl(builder);
    }

    @Override
    public void sendRequest() {
        // Set before sending so the elapsed time covers the whole call.
        startCallTime = System.currentTimeMillis();
        super.sendRequest();
    }

    @Override
    public final T parseResponse(Response response, @NonNull String s) throws Exception {
        // Parsing runs first, so a response that fails to parse throws before logNet and is not
        // logged here.
        T data = parseData(s);
        logNet(s);
        return data;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Non-2xx responses are logged here with their elapsed time.
        if (NetLogHelper.getInstance().isEnable() && !response.isSuccessful()) {
            NetLogHelper.getInstance().logNet(api, false, false, System.currentTimeMillis() - startCallTime);
        }
        super.onResponse(call, response);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        super.onFailure(call, e);
        if (NetLogHelper.getInstance().isEnable()) {
            NetLogHelper.getInstance().logNet(api, false, true, 0);
        }
    }

    private void logNet(String s) {
        if (!NetLogHelper.getInstance().isEnable()) {
            return;
        }
        if (TextUtils.isEmpty(s)) {
            return;
        }
        // Success defaults to true, so a body without "status" or one that fails to parse is still
        // logged as a success. For example, {"status":2} gives false.
        boolean success = true;
        try {
            JsonElement jsonObject = mJsonParser.parse(s);
            if (jsonObject.getAsJsonObject().has("status")) {
                success = jsonObject.getAsJsonObject().get("status").getAsInt() == REQUEST_STATE_SUCCESS;
            }
        } catch (Exception e) {
            //ignore
            e.printStackTrace();
        }

        NetLogHelper.getInstance().logNet(api, success, false, System.currentTimeMillis() - startCallTime);
    }

    protected T parseData(String s) {
        // The top level must be a JSON object, because getAsJsonObject throws otherwise.
        JsonElement jsonObject = mJsonParser.parse(s);

        if (dataNeedDecode()) {
            String[] keys = decodeKeys();
            for (String key : keys) {
                // Each listed key that is present is read as a string, decoded, parsed, and put
                // back under the same key. For example, a cipher string that decrypts to {"id":1}
                // becomes a nested object. A value that is already an object or array makes
                // getAsString throw.
                if (!TextUtils.isEmpty(key) && jsonObject.getAsJsonObject().has(key)) {
                    String decodeStr = decodeData(jsonObject.getAsJsonObject().get(key).getAsString());
                    JsonElement dataJsonObject = mJsonParser.parse(decodeStr);
                    jsonObject.getAsJsonObject().add(key, dataJsonObject);
                }
            }
        }

        // Gson maps the adjusted tree onto the resolved type.
        T t = mGson.fromJson(jsonObject, resovleClazzInfo());
        return t;
    }

    protected String decodeData(String src) {
        DataCrypto crypt = NetConfig.getConfig().getDataCrypto();
        // Without a configured crypto the text is returned unchanged, so the field must already
        // hold JSON text.
        return crypt == null ? src : crypt.decrypt(src);
    }

    protected Type resovleClazzInfo() {
        // The type argument is read from the runtime class's direct superclass. T resolves only
        // when that class directly extends BaseRequest with a concrete argument. Otherwise the
        // cast fails, or only the variable T is found.
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public boolean dataNeedDecode() {
        return NetConfig.getConfig().isDecodeRespEnable();
    }

    public String[] decodeKeys(){
        // 默认是两个key都解析
        return defaultDecodeKey;
    }

    /**
     * Success requires "status" to equal 1. A missing status reads as 0, and invalid JSON or empty
     * text gives false.
     */
    public static boolean isSuccess(String resData) {
        if (TextUtils.isEmpty(resData)) {
            return false;
        }
        try {
            JSONObject resultObject = new JSONObject(resData);
            if (resultObject.optInt("status") == REQUEST_STATE_SUCCESS) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取最新的公共参数
     */
    public static Map<String, String> getPublicParams() {
        return NetConfig.getPublicParams();
    }

}
