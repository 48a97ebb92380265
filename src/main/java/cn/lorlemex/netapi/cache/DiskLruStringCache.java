/*
 * Keeps each reply as a JSON CacheModel file named by the MD5 hex of its key, stamped with its
 * write time and lifetime. putString writes an entry and then trims the folder. read, used by
 * containsKey and getString, parses the file, deletes it once its lifetime has passed, and
 * otherwise refreshes its modification time. That modification time is the recency order trim
 * uses, and putString and read both synchronize on the instance.
 */
package cn.lorlemex.netapi.cache;

import android.util.Log;

import cn.lorlemex.netapi.NetApi;
import cn.lorlemex.netapi.model.CacheModel;
import cn.lorlemex.netapi.utils.GsonUtil;
import cn.lorlemex.netapi.utils.MD5;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Successful API replies on disk, one file per key, each with its own lifetime. When more than
 * MAX_ENTRIES are stored, the least recently used go first.
 */
public class DiskLruStringCache {

    /**
     * Checked after every put; for example, with 203 files the 3 oldest are deleted.
     */
    private static final int MAX_ENTRIES = 200;

    /**
     * Replaced whenever the context's cache folder differs from the one it was built for.
     */
    private static DiskLruStringCache sInstance;

    private final File mDir;

    private DiskLruStringCache(File dir) {
        mDir = dir;
    }

    /**
     * The cache in the current context's cache folder; null when that folder can't be made.
     */
    public static synchronized DiskLruStringCache getInstance() {
        File dir = new File(NetApi.getContext().getCacheDir(), "api_cache");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        if (null == sInstance || !dir.equals(sInstance.mDir)) {
            sInstance = new DiskLruStringCache(dir);
        }
        return sInstance;
    }

    public boolean containsKey(String key) {
        // Parses the whole entry, so an expired one is deleted as a side effect.
        return null != read(key);
    }

    public String getString(String key) {
        CacheModel model = read(key);
        return null == model ? null : model.cacheData;
    }

    public synchronized void putString(String key, String json, long cacheTimeMs) {
        CacheModel model = new CacheModel();
        model.cacheData = json;
        // The lifetime counts from the time of writing.
        model.cacheStartTime = System.currentTimeMillis();
        model.cacheTime = cacheTimeMs;
        try {
            // FileOutputStream truncates an existing file, so a put replaces the entry and
            // restarts its lifetime.
            OutputStream out = new FileOutputStream(fileOf(key));
            try {
                out.write(model.jsonString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A failed write is only logged, and trim still runs.
            Log.e("DiskLruStringCache", "put " + key, e);
        }
        trim();
    }

    /**
     * The stored entry while it lives; an expired one is deleted.
     */
    private synchronized CacheModel read(String key) {
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        CacheModel model = null;
        try {
            InputStream in = new FileInputStream(file);
            try {
                // The buffer is sized from the file length at the time of reading.
                byte[] data = new byte[(int) file.length()];
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    // A file shorter than expected is parsed with what was read.
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                model = GsonUtil.fromJson(new String(data, 0, read, "UTF-8"), CacheModel.class);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e("DiskLruStringCache", "get " + key, e);
        }
        // For example, with a cacheTime of 60000 written at T, a read at T+60000 is expired. An
        // unreadable file gives a null model and is deleted too.
        if (null == model || System.currentTimeMillis() - model.cacheStartTime >= model.cacheTime) {
            file.delete();
            return null;
        }
        // Touching the file marks it as recently used for trim.
        file.setLastModified(System.currentTimeMillis());
        return model;
    }

    private File fileOf(String key) {
        // The hex name, 32 characters, is a valid file name for any key.
        return new File(mDir, MD5.md5Hex(key));
    }

    private void trim() {
        File[] files = mDir.listFiles();
        // listFiles returns null when the folder cannot be listed.
        if (null == files || files.length <= MAX_ENTRIES) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Sorts oldest first, so the loop below deletes the least recently used files.
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length - MAX_ENTRIES; i++) {
            files[i].delete();
        }
    }
}
