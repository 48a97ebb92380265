/*
 * Holds cached JSON with its start time and lifetime; jsonString serializes the whole object, null
 * fields included.
 */
package cn.lorlemex.netapi.model;

import cn.lorlemex.netapi.utils.GsonUtil;

public class CacheModel {

    public String cacheData;         //缓存的json
    public long cacheStartTime;      //缓存的开始时间
    public long cacheTime;           //缓存的持续存在时间

    public String jsonString() {
        return GsonUtil.toJson(this);
    }
}
