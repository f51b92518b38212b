/*
 * Creates a Retrofit service through ServiceFactory for a form-encoded POST interface and sends
 * one call to the stub server from ServerTestBase. The test then reads back the recorded request
 * to check the given field, the app-wide anm and pkg parameters and a gzip Accept-Encoding header.
 */
package com.ixnobex.feature.network.publish;

import static org.junit.Assert.assertEquals;

import com.telteto.center.stub.server.StubRequest;
import com.telteto.center.testing.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/** A Retrofit call made through ServiceFactory reaches the server setting with the public params. */
@RunWith(RobolectricTestRunner.class)
public class ServiceFactoryTest extends ServerTestBase {

    /** The form the app's services have (e.g. the ad placement api): full url, form params. */
    interface FormApi {
        @POST
        @FormUrlEncoded
        Call<ResponseBody> post(@Url String url, @FieldMap Map<String, String> params);
    }

    @Test
    public void requestCarriesPublicParams() throws Exception {
        new ServiceFactory("https://api.test.host.example/").createService(FormApi.class)
                .post("https://api.test.host.example/api/adserver/mediation/get/",
                        Collections.singletonMap("placement", "p1"))
                .execute();

        // Exactly one request must be recorded under this path, so a retry or duplicate send would
        // fail here.
        List<StubRequest> got = server.requests("api/adserver/mediation/get/");
        assertEquals(1, got.size());
        StubRequest request = got.get(0);
        assertEquals("p1", request.param("placement"));
        assertEquals("vgame", request.param("anm"));
        // pkg is compared with the running application's package name, not a fixed string.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), request.param("pkg"));
        assertEquals("gzip", request.header("Accept-Encoding"));
    }
}
