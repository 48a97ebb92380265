package cn.lorlemex.watch.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Image files: the cache folder for avatars to upload, and fetching an image from the network.
 */
public class FileUtil {

    private static final int TIMEOUT_MS = 10 * 1000;

    /**
     * The file named fileName in the app's image cache folder, which is made when missing.
     */
    public static File getImgCacheDir(Context context, String fileName) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir = new File(dir, "img");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName);
    }

    /**
     * Fetches and decodes the image off the main thread; the listener is called on the main thread,
     * with null when the image could not be had.
     */
    public static void downloadImage(Context context, final String url, final DownloadImageListener listener) {
        final Handler handler = new Handler(context.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = connection.getInputStream();
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDownloadFinished(result);
                        }
                    }
                });
            }
        }, "FileUtil-downloadImage").start();
    }

    public interface DownloadImageListener {
        void onDownloadFinished(Bitmap bitmap);
    }
}
