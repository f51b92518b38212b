// Stand-in for Google Play services' com.google.android.gms.auth.api.phone.SmsRetrieverClient: the
// SMS user-consent listener, with the phone's SMS being those the server stand-in sends.
package com.google.android.gms.auth.api.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnobex.feature.network.okhttp.HttpClientConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * The phone gets every SMS the server sends (the server of the {@code gamecenter.server} setting
 * lists them at {@code /_stub/sms}), {@link #DELIVERY_MS} after it was sent. A consent request
 * listens for {@link #LISTEN_MS} (while its activity lives) and takes the first SMS that arrives in
 * that time and that no earlier request took: it broadcasts SMS_RETRIEVED to the app with the
 * consent screen's Intent, which carries the message; the user answers that screen (allowed, the
 * result holds the message in EXTRA_SMS_MESSAGE). The sender filter is not applied.
 */
public class SmsRetrieverClient {
    static final long DELIVERY_MS = 3000;
    static final long LISTEN_MS = 5 * 60 * 1000;
    /** The stand-in's name for Play services' consent screen, which the consent Intent opens. */
    private static final String ACTION_CONSENT = "com.google.android.gms.auth.api.phone.USER_CONSENT";

    /** SMS (by their place in the server's list) already handed to a consent request. */
    private static final Set<Integer> TAKEN = new HashSet<>();

    private final Activity activity;

    SmsRetrieverClient(Activity activity) {
        this.activity = activity;
    }

    public Task<Void> startSmsUserConsent(String senderPhoneNumber) {
        long start = System.currentTimeMillis();
        Thread listener = new Thread(() -> listen(start), "sms-consent");
        listener.setDaemon(true);
        listener.start();
        return Tasks.forResult(null);
    }

    private void listen(long start) {
        while (System.currentTimeMillis() < start + LISTEN_MS && !activity.isDestroyed()) {
            String text = arrived(start);
            if (text != null) {
                Intent consent = new Intent(ACTION_CONSENT).putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, text);
                Intent retrieved = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).setPackage(activity.getPackageName())
                        .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent);
                // under the retriever's permission, which Play services holds and a receiver may ask for
                new Handler(Looper.getMainLooper()).post(() -> activity.getApplicationContext().sendBroadcast(retrieved, SmsRetriever.SEND_PERMISSION));
                return;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The text of the first SMS not yet taken that reached the phone since start, or null. */
    private static String arrived(long start) {
        String server = HttpClientConfig.server();
        if (server == null) {
            return null;
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server + "/_stub/sms").openConnection();
            String body;
            try (InputStream in = c.getInputStream()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            long now = System.currentTimeMillis();
            int i = 0;
            synchronized (TAKEN) {
                for (JsonElement e : JsonParser.parseString(body).getAsJsonArray()) {
                    JsonObject sms = e.getAsJsonObject();
                    long arrival = sms.get("time").getAsLong() + DELIVERY_MS;
                    if (arrival >= start && arrival <= now && TAKEN.add(i)) {
                        return sms.get("text").getAsString();
                    }
                    i++;
                }
            }
        } catch (Exception e) {
            // no server yet: nothing arrived
        }
        return null;
    }
}
