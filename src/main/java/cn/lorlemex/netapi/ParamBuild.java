package cn.lorlemex.netapi;

import cn.lorlemex.netapi.utils.MD5;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The form parameters of one API call, in the order they were added. Values are kept as strings;
 * null becomes "".
 */
public class ParamBuild {

    private final Map<String, String> mParams = new LinkedHashMap<String, String>();

    public ParamBuild add(String key, Object value) {
        mParams.put(key, null == value ? "" : String.valueOf(value));
        return this;
    }

    public Map<String, String> get() {
        return mParams;
    }

    public String get(String key) {
        return mParams.get(key);
    }

    /**
     * The same params in the same order give the same key.
     */
    public String getCacheKey() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        return MD5.md5Hex(sb.toString());
    }
}
