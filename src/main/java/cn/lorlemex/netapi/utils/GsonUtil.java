/*
 * Wraps one shared Gson, built with serializeNulls, for writing and reading JSON. Every fromJson
 * variant catches any exception, logs it with an empty tag and returns null, so callers must check
 * for null rather than catch. The asset helper feeds the JsonReader variant.
 */
package cn.lorlemex.netapi.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;

import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

public final class GsonUtil {
    /**
     * serializeNulls makes toJson write null fields as explicit nulls instead of dropping them,
     * e.g. {"id":null}.
     */
    private static Gson gson = new GsonBuilder().serializeNulls().create();

    private GsonUtil() {
    }

    public static <T> String toJson(T object) {
        return gson.toJson(object);
    }

    public static String toJson(Map<String, ?> map) {
        return gson.toJson(map);
    }

    public static <T> String toJson(List<T> object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        // Gson also returns null for null or empty JSON, so a null result does not always mean an
        // error was logged.
        T result = null;

        try {
            result = gson.fromJson(json, clazz);
        } catch (Exception e) {
            Log.e("", "json can not convert to " + clazz.getName(), e);
        }

        return result;
    }

    public static <T> T fromJson(JsonElement json, Class<T> clazz) {
        T result = null;
        try {
            result = gson.fromJson(json, clazz);
        } catch (Exception e) {
            Log.e("", "json can not convert to " + clazz.getName(), e);
        }
        return result;
    }

    public static <T> T fromJson(JsonElement json, Type type) {
        T result = null;
        try {
            result = gson.fromJson(json, type);
        } catch (Exception e) {
            Log.e("", "json can not convert to " + type.getClass().getName(), e);
        }
        return result;
    }

    public static <T> T fromJson(String json, Type type) {
        T result = null;

        try {
            result = gson.fromJson(json, type);
        } catch (Exception e) {
            Log.e("", "json can not convert to " + type.getClass().getName(), e);
        }

        return result;
    }

    /**
     * The type should describe a list, such as one from a TypeToken<List<X>>, since the result is
     * returned as a List.
     */
    public static <T> List<T> fromJsonToList(String json, Type type) {
        List<T> result = null;

        try {
            result = gson.fromJson(json, type);
        } catch (Exception e) {
            Log.e("", "json can not convert to " + type.getClass().getName(), e);
        }

        return result;
    }

    public static <T> T fromJson(JsonReader jsonReader, Type type) {
        T result = null;

        try {
            result = gson.fromJson(jsonReader, type);
        } catch (Exception e) {
            Log.e("", "json can not convert to " + type.getClass().getName(), e);
        }

        return result;
    }

    public static <T> T fromJsonByAssets(Context context, String assetsJsonFileName, Type type) {
        // If the asset can't be opened the reader is null, so the nested fromJson fails inside its
        // own try and the result is null.
        return fromJson(getJsonReaderFromAssets(context, assetsJsonFileName), type);
    }

    public static JsonReader getJsonReaderFromAssets(Context context, String assetsJsonFileName) {
        JsonReader jsonReader = null;
        // A null context throws here, before the try.
        AssetManager am = context.getAssets();

        try {
            // Decodes the asset as UTF-8 whatever the platform default is; a failure to open it is
            // logged and leaves the reader null.
            jsonReader = new JsonReader(new InputStreamReader(am.open(assetsJsonFileName), Charset.forName("UTF-8")));
        }  catch (Exception e) {
            Log.e("", e.getMessage(), e);
        }

        return jsonReader;
    }
}
