package com.ixnobex.feature.statistics.impl;

import android.util.Log;

import com.google.gson.Gson;
import com.ixnobex.feature.network.okhttp.HttpClientFactory;
import com.ixnobex.feature.statistics.api.StatisticsConfig;
import com.ixnobex.feature.statistics.api.StatisticsService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Queues events and POSTs them as one batch (form field "logs", a JSON array of
 * {action, time, log}) to the configured stats URL: when BATCH_SIZE events are waiting, when
 * FLUSH_DELAY_MS has passed since the first waiting event, or on flush(). Uploads run on one
 * background thread. Events that arrive before init() wait in the queue.
 */
public final class StatisticsServiceImpl implements StatisticsService {

    private static final String TAG = "Statistics";
    private static final int BATCH_SIZE = 20;
    private static final long FLUSH_DELAY_MS = 30_000L;

    private static final StatisticsServiceImpl INSTANCE = new StatisticsServiceImpl();

    public static StatisticsServiceImpl getInstance() {
        return INSTANCE;
    }

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "statistics-upload");
        thread.setDaemon(true);
        return thread;
    });
    private final Gson gson = new Gson();
    private final List<Map<String, Object>> queue = new ArrayList<>();
    private volatile StatisticsConfig config;
    private boolean flushScheduled;

    private StatisticsServiceImpl() {
    }

    @Override
    public void init(StatisticsConfig config) {
        this.config = config;
        flush();
    }

    @Override
    public void onEvent(String event, Map<String, String> params) {
        StatisticsConfig cfg = config;
        if (cfg != null && cfg.eventLogger != null) {
            cfg.eventLogger.onEvent(event, new HashMap<>(params));
        }
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("action", event);
        record.put("time", System.currentTimeMillis());
        record.put("log", new LinkedHashMap<>(params));
        boolean full;
        synchronized (queue) {
            queue.add(record);
            full = queue.size() >= BATCH_SIZE;
            if (!full && !flushScheduled) {
                flushScheduled = true;
                executor.schedule(this::upload, FLUSH_DELAY_MS, TimeUnit.MILLISECONDS);
            }
        }
        if (full) {
            flush();
        }
    }

    @Override
    public void flush() {
        executor.execute(this::upload);
    }

    /** Runs on the upload thread. A failed batch goes back to the front of the queue. */
    private void upload() {
        StatisticsConfig cfg = config;
        List<Map<String, Object>> batch;
        synchronized (queue) {
            flushScheduled = false;
            if (cfg == null || queue.isEmpty()) {
                return;
            }
            batch = new ArrayList<>(queue);
            queue.clear();
        }
        String url = cfg.uploadUrl();
        if (url == null) {
            // no upload URL (debug set-up): the event logger has already seen the events
            return;
        }
        try {
            send(url, gson.toJson(batch));
        } catch (IOException e) {
            Log.w(TAG, "upload failed: " + e);
            synchronized (queue) {
                queue.addAll(0, batch);
            }
        }
    }

    /**
     * POSTs one batch with the app's shared client (so the app's one server setting applies); the
     * one place that talks HTTP.
     */
    private void send(String url, String logs) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .post(new FormBody.Builder().add("logs", logs).build())
                .build();
        try (Response response = HttpClientFactory.getClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
        }
    }
}
