/*
 * Downloads a fixed set of images over HTTP, stores each one in the default preferences as a
 * Base64 PNG string under its key, and reads them back as bitmaps. In DownloadPics, each image is
 * fetched with downloadImage on a worker thread. The result is then posted to the main thread,
 * where it is saved and counted. The listener receives one call after every image has either
 * succeeded or failed. Master.PREFERENCES must be set up before any method here is used.
 */
package org.cyririo.eshterakyar;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PicDownloader {

    /**
     * Blocks on network I/O, so it must run off the main thread. It returns null on any exception,
     * such as a malformed URL or a failed connection. decodeStream also returns null when the
     * bytes are not an image.
     */
    public static Bitmap downloadImage(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs after try-with-resources has closed the stream, on success and on failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect. Base64.DEFAULT adds line
     * breaks, and the read side decodes with the same flag.
     */
    public static String encodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * apply writes to disk in the background and returns at once. The bitmap must not be null, or
     * compress throws.
     */
    public static void saveImageToSharedPreferences(Context context, String key, Bitmap bitmap) {
        SharedPreferences.Editor editor = Master.PREFERENCES.edit();
        editor.putString(key, encodeBitmapToBase64(bitmap));
        editor.apply();
    }

    /**
     * Returns null when the key is absent. It also returns null when the stored bytes do not
     * decode as an image.
     */
    public static Bitmap getImageFromSharedPreferences(Context context, String key) {
        String encodedImage = Master.PREFERENCES.getString(key, null);
        if (encodedImage != null) {
            byte[] byteArray = Base64.decode(encodedImage, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        }
        return null;
    }

    /**
     * Fetches the four images on a pool of four threads, which end once their work is done. Saving, counting and listener calls are
     * all posted to the main thread.
     */
    public static void DownloadPics(Context context, OnPicsDownloadListener listener) {
        ExecutorService executor = Executors.newFixedThreadPool(4);
        android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());


        String LicenseCode = Master.PREFERENCES.getString("LicenseCode", "");
        // These keys double as the preference keys that getImageFromSharedPreferences must be
        // given.
        Map<String, String> pics = new HashMap<>();
        pics.put("logo", Master.FILES_URL + "/logo.png");
        pics.put("background", Master.FILES_URL + "/background.png");
        pics.put("print", Master.FILES_URL + "/print.png");
        pics.put("white", Master.FILES_URL + "/white.png");
        // پیکربندی URL های تصاویر

        int totalPics = pics.size();
        // Incremented only inside posts to the main thread, and for failures as well as successes.
        // For example, if three images succeed and one fails, the fourth post brings the count to
        // 4 with Error set, and onError fires exactly once.
        AtomicInteger downloadC = new AtomicInteger(0);
        AtomicBoolean Error = new AtomicBoolean(false);

        for (Map.Entry<String, String> entry : pics.entrySet()) {
            String key = entry.getKey();
            String imageUrl = entry.getValue();

            executor.execute(() -> {
                Bitmap bitmap = downloadImage(imageUrl);

                mainHandler.post(() -> {
                    if (bitmap != null) {
                        saveImageToSharedPreferences(context, key, bitmap);
                        Log.d("DownloadPics", key + " دانلود و ذخیره شد.");
                    }
                    else {
                        Error.set(true);
                        Log.e("DownloadPics", "خطا در دانلود " + key);
                    }

                    if (downloadC.incrementAndGet() == totalPics){
                        if (Error.get()) {
                            listener.onError("برخی تصاویر دانلود نشدند.");
                        }
                        else
                            listener.onDownloadComplete();
                    }
                });
            });
        }
        // shutdown does not wait for the tasks, so this method returns immediately. The listener
        // is called later, from the main thread.
        executor.shutdown();
    }

    /**
     * Only one of the two methods is called per DownloadPics run, and always on the main thread.
     */
    public interface OnPicsDownloadListener {
        void onDownloadComplete();
        void onError(String message);
    }

}
