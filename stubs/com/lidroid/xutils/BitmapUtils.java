// Stand-in for xUtils 2's BitmapUtils (com.lidroid.xutils): loads a bitmap from an http(s) URL or a
// file path off the main thread, keeps it in a memory cache and shows it in the ImageView. A view
// recycled for another URL meanwhile is left alone.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 16)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    /**
     * The context is ignored and bitmaps are kept only in this memory cache, whereas xUtils 2's
     * BitmapUtils also keeps a disk cache under the application's cache directory.
     */
    public BitmapUtils(Context context) {
    }

    public void display(final ImageView view, final String uri) {
        if (view == null || uri == null) {
            return;
        }
        Bitmap cached = CACHE.get(uri);
        view.setTag(uri);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri);
                if (bitmap == null) {
                    return;
                }
                CACHE.put(uri, bitmap);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(String uri) {
        try {
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                try {
                    if (connection.getResponseCode() >= 300) {
                        return null;
                    }
                    byte[] data = readAll(connection.getInputStream());
                    return BitmapFactory.decodeByteArray(data, 0, data.length);
                } finally {
                    connection.disconnect();
                }
            }
            String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
            return BitmapFactory.decodeFile(path);
        } catch (IOException e) {
            Log.w("BitmapUtils", "load " + uri + ": " + e);
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
