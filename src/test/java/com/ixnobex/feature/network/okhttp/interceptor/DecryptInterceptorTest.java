/*
 * Builds an OkHttpClient with DecryptInterceptor, given an identity transform, ahead of a second
 * interceptor that answers each call with a 200 whose body source throws on its first read. The
 * call must fail with that same IOException instead of returning a response.
 */
package com.ixnobex.feature.network.okhttp.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ixnobex.feature.network.okhttp.EventTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.Okio;
import okio.Source;
import okio.Timeout;

/** The decrypting step of the app's requests, on a body the connection drops. */
@RunWith(RobolectricTestRunner.class)
public class DecryptInterceptorTest {

    @Test
    public void aBodyCutOffMidwayFailsWithItsReadError() {
        // Each read throws, and close does nothing, so the body fails as soon as anything reads
        // it.
        Source dropped = new Source() {
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                throw new IOException("connection dropped");
            }

            @Override
            public Timeout timeout() {
                return Timeout.NONE;
            }

            @Override
            public void close() {
            }
        };
        // Interceptors run in the order added, so DecryptInterceptor gets the made-up response;
        // the last interceptor never calls proceed, so no network is used.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new DecryptInterceptor(data -> data, EventTracker.getInstance()))
                .addInterceptor(chain -> new Response.Builder().request(chain.request())
                        .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create(MediaType.parse("application/json"), 100, Okio.buffer(dropped)))
                        .build())
                .build();
        try {
            client.newCall(new Request.Builder().url("https://api.test.host.example/x").build()).execute();
            // Reaching this line means execute returned normally despite the broken body.
            fail("the dropped body was passed on as a response");
        } catch (IOException e) {
            // Matching the message shows the original read error surfaced, not some other
            // IOException.
            assertEquals("connection dropped", e.getMessage());
        }
    }
}
