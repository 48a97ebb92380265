/*
 * Parses a JSON string into an ApiResponse of the given Type, then lets the payload finish itself
 * from the ext object. A ResList payload walks its items; any other IGsonParser payload gets
 * afterGsonParse.
 */
package cn.lorlemex.netapi;

import android.util.Log;

import cn.lorlemex.netapi.model.ResList;
import cn.lorlemex.netapi.utils.GsonUtil;

import java.lang.reflect.Type;

public final class ApiResultParser {

    public static <T> ApiResponse<T> parse(String jsonString, Type type) {
        ApiResponse<T> apiRes = null;
        // Any Throwable, including one thrown by a hook, is logged; the result is then null if
        // Gson failed, or the partly finished object if a hook threw.
        try {
            apiRes = GsonUtil.fromJson(jsonString, type);
            if (null != apiRes) {
                T res = apiRes.getRes();
                if (null != res) {
                    if (apiRes.isResList()) {  //ResList
                        ResList<?> resList = (ResList<?>) res;
                        resList.iteratorAfterGsonParse(apiRes.getExt());
                    } else if (res instanceof IGsonParser) {
                        ((IGsonParser) res).afterGsonParse(apiRes.getExt());
                    }
                }
            }
        } catch (Throwable e) {
            Log.e("", "parse json error:" + jsonString);
            Log.e("", e.getMessage(), e);
        }

        return apiRes;
    }


}
