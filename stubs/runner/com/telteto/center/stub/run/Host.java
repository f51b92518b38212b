// Stands in for the parts of Android outside the app when the start runner runs it: the WebView's
// page loading, the results of activities (the app's own, and other apps' such as the share sheet,
// gallery, camera, Google account picker, permission dialog and SMS consent screen), the gallery's
// media store.
package com.telteto.center.stub.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.ixnobex.feature.network.okhttp.HttpClientConfig;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * What the runner's {@code settle} hands over on each turn:
 * <ul>
 *   <li>{@link #loadPages}: a WebView given a URL (or reloaded) fetches it as every request of the
 *   app goes, through the {@code gamecenter.server} setting ({@link HttpClientConfig}), and its
 *   clients hear page started, the title, progress 100 (or the error) and page finished;</li>
 *   <li>{@link #collect}: activities started for a result; the app's own get the result the
 *   started one set when it finishes ({@link #finished}), others wait for the {@code result:} step
 *   ({@link #answer}), newest first.</li>
 * </ul>
 */
final class Host {

    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /** The URL (and reload count) each WebView was last served. */
    private final Map<WebView, String> served = new WeakHashMap<>();
    /** Started for a result: the starting activity and the request, the app's own and other apps'. */
    private final List<Object[]> own = new ArrayList<>();
    private final Deque<Object[]> others = new ArrayDeque<>();
    private final OkHttpClient http;

    Host() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpClientConfig.configure(builder);
        http = builder.build();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** Serves every WebView of these activities whose URL changed or that was reloaded; true if any. */
    boolean loadPages(Iterable<Activity> activities) {
        List<WebView> views = new ArrayList<>();
        for (Activity a : activities) {
            webViews(a.getWindow().getDecorView(), views);
        }
        boolean any = false;
        for (WebView view : views) {
            ShadowWebView shadow = shadowOf(view);
            String url = shadow.getLastLoadedUrl();
            if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
                continue;
            }
            String key = url + " #" + shadow.getReloadInvocations();
            if (key.equals(served.put(view, key))) {
                continue;
            }
            load(view, url);
            any = true;
        }
        return any;
    }

    private void load(WebView view, String url) {
        ShadowWebView shadow = shadowOf(view);
        WebViewClient client = shadow.getWebViewClient();
        WebChromeClient chrome = shadow.getWebChromeClient();
        if (client != null) {
            client.onPageStarted(view, url, null);
        }
        WebResourceRequest request = mainFrame(url);
        try (Response response = http.newCall(new Request.Builder().url(url).build()).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            System.out.println("[host] WebView page " + url + " (fetched from " + response.request().url() + "): HTTP " + response.code());
            if (!response.isSuccessful() && client != null) {
                client.onReceivedHttpError(view, request, new WebResourceResponse("text/html", "utf-8",
                        response.code(), response.message().isEmpty() ? "error" : response.message(),
                        Collections.emptyMap(), new ByteArrayInputStream(body.getBytes())));
            }
            Matcher title = TITLE.matcher(body);
            if (chrome != null && title.find()) {
                chrome.onReceivedTitle(view, title.group(1).trim());
            }
        } catch (IOException e) {
            System.out.println("[host] WebView page " + url + ": " + e);
            if (client != null) {
                client.onReceivedError(view, request, new WebResourceError() {
                    @Override
                    public int getErrorCode() {
                        return WebViewClient.ERROR_CONNECT;
                    }

                    @Override
                    public CharSequence getDescription() {
                        return String.valueOf(e.getMessage());
                    }
                });
            }
        }
        if (chrome != null) {
            chrome.onProgressChanged(view, 100);
        }
        if (client != null) {
            client.onPageFinished(view, url);
        }
    }

    private static WebResourceRequest mainFrame(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    private static void webViews(View v, List<WebView> out) {
        if (v instanceof WebView) {
            out.add((WebView) v);
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                webViews(g.getChildAt(i), out);
            }
        }
    }

    /** Takes the activities started for a result since the last turn; top is the one that started them. */
    void collect(Activity top) {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(top).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            boolean mine = intent.getComponent() != null && top.getPackageName().equals(intent.getComponent().getPackageName());
            Object[] entry = {top, intent};
            if (mine) {
                own.add(entry);
            } else {
                others.push(entry);
                System.out.println("[host] started for a result (answer with result:ok or result:cancel): " + intent);
            }
        }
    }

    /** An activity of the app finishes: the one that started it for a result gets what it set. */
    void finished(Activity done) {
        for (Iterator<Object[]> it = own.iterator(); it.hasNext(); ) {
            Object[] entry = it.next();
            Activity starter = (Activity) entry[0];
            Intent request = (Intent) entry[1];
            if (request.filterEquals(done.getIntent())) {
                it.remove();
                if (!starter.isFinishing()) {
                    shadowOf(starter).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
                return;
            }
        }
    }

    /**
     * The result step: answers the newest activity of another app started for a result. ok gives
     * what that app gives: a picture (the gallery a media store uri, the camera a small bitmap), the SMS
     * the consent screen shows, else an empty result Intent (share sheet, account picker). The
     * permission dialog grants (ok) or denies (cancel) what it asks.
     */
    void answer(boolean ok) throws IOException {
        Object[] entry = others.poll();
        if (entry == null) {
            throw new IllegalStateException("nothing of another app is waiting for a result");
        }
        Activity starter = (Activity) entry[0];
        Intent request = (Intent) entry[1];
        Intent data = null;
        int code = ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.getAction())) {
            // the permission dialog: ok grants, cancel denies; it answers either way
            String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            int[] results = new int[names.length];
            Arrays.fill(results, ok ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (ok) {
                shadowOf(starter.getApplication()).grantPermissions(names);
            }
            data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
            code = Activity.RESULT_OK;
        } else if (ok) {
            data = new Intent();
            String action = String.valueOf(request.getAction());
            String type = request.getType();
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
                data.putExtra("data", BitmapFactory.decodeFile(picture().getPath()));
            } else if ((Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_PICK.equals(action))
                    && type != null && type.startsWith("image/")) {
                // a media store address: Gallery gives its file path, openInputStream its
                // bytes (a provider's file descriptor can't be closed under Robolectric on Java 17)
                Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
                Gallery.path = picture().getPath();
                byte[] bytes = Files.readAllBytes(picture().toPath());
                shadowOf(starter.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
                data.setData(uri);
            } else if (request.hasExtra(SmsRetriever.EXTRA_SMS_MESSAGE)) {
                data.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, request.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE));
            }
        }
        System.out.println("[host] " + (ok ? "ok" : "cancel") + " to " + starter.getClass().getSimpleName() + " for " + request
                + (data != null && data.getData() != null ? ", picked " + data.getData() : ""));
        shadowOf(starter).receiveResult(request, code, data);
    }

    /** A small picture in the phone's Pictures folder, as a gallery or camera app would have. */
    private static File picture() throws IOException {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "picked.png");
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return file;
    }
}
