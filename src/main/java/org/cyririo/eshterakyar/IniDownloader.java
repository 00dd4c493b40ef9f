/*
 * Fetches an INI-style settings file on a one-off background thread and parses its key=value lines
 * into an ordered map. The map is then applied on the main thread, where known keys are stored
 * before the listener sees them.
 */
package org.cyririo.eshterakyar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the company's setting.ini off the main thread and reads its key=value lines. The
 * settings the app reads (name, color, api, thanks, phone, address, social) are stored in
 * Master.PREFERENCES, and "api" also becomes Master.API_HOST_NAME, before the listener is called.
 * Both listener calls run on the main thread.
 */
public class IniDownloader {

    /**
     * Only these keys are copied to preferences; any other key in the file still reaches the
     * listener in the map.
     */
    private static final String[] STORED_KEYS = {"name", "color", "api", "thanks", "phone", "address", "social"};

    private final OnIniDownloadListener listener;

    public IniDownloader(Context context, OnIniDownloadListener listener) {
        this.listener = listener;
    }

    public void execute(String iniUrl) {
        // Each call makes a new single-thread executor. Shutting it down right after submitting
        // lets the queued download finish and the thread then end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            Map<String, String> data = null;
            String error = null;
            try {
                data = download(iniUrl);
            } catch (Exception e) {
                error = "دانلود تنظیمات انجام نشد: " + e.getMessage();
            }
            // Copied into finals because the lambda posted to the main thread can capture only
            // effectively final locals.
            final Map<String, String> result = data;
            final String errorMessage = error;
            mainHandler.post(() -> {
                // result is null only when download threw, so an empty file still succeeds with an
                // empty map.
                if (result == null) {
                    listener.onError(errorMessage);
                    return;
                }
                SharedPreferences.Editor editor = Master.PREFERENCES.edit();
                for (String key : STORED_KEYS) {
                    // Keys missing from the file are skipped, so their earlier stored values stay.
                    if (result.containsKey(key)) {
                        editor.putString(key, result.get(key));
                    }
                }
                editor.apply();
                if (result.containsKey("api")) {
                    Master.API_HOST_NAME = result.get("api");
                }
                listener.onIniDownloaded(result);
            });
        });
        executor.shutdown();
    }

    private static Map<String, String> download(String iniUrl) throws Exception {
        URLConnection connection = new URL(iniUrl).openConnection();
        try {
            // A file: URL has no status; an http: one must answer 200.
            if (connection instanceof HttpURLConnection
                    && ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_OK) {
                // The message, such as "HTTP 404", becomes part of the onError text.
                throw new Exception("HTTP " + ((HttpURLConnection) connection).getResponseCode());
            }
            // Keeps keys in file order; a repeated key keeps its first position but takes the
            // later value.
            Map<String, String> data = new LinkedHashMap<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Strips byte-order marks and surrounding spaces, so "  color = x" splits into
                    // key "color" and value "x".
                    line = line.replace("\uFEFF", "").trim();
                    int equals = line.indexOf('=');
                    // equals > 0 drops lines with no '=' (such as section headers) and lines that
                    // start with '='. Only the first '=' splits, so "a=b=c" gives key "a" and
                    // value "b=c".
                    if (equals > 0 && !line.startsWith(";") && !line.startsWith("#")) {
                        data.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
                    }
                }
            }
            return data;
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    /**
     * Both callbacks are invoked on the main thread.
     */
    public interface OnIniDownloadListener {
        void onIniDownloaded(Map<String, String> data);
        void onError(String errorMessage);
    }
}
