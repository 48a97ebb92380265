/*
 * xUtils string callback that parses the reply as ApiResponse<JsonObject> and routes it. Ok
 * replies go to onResponseSucceed and everything else goes to onResponseError. The exception is a
 * login-needed reply that a registered TokenExpireListener reports as handled. Transport failures
 * end in the empty onFailure unless a subclass overrides it.
 */
package cn.lorlemex.netapi;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;

public abstract class BaseRequestCallBack extends RequestCallBack<String> {
    protected abstract void onResponseSucceed(ApiResponse<JsonObject> data);

    /**
     * The default only logs; data is null when the reply could not be parsed.
     */
    protected void onResponseError(ApiResponse<JsonObject> data) {
        if (data != null) {
            Log.e("BaseRequestCallBack", "onResponseError:" + data.toString());
        } else {
            Log.e("BaseRequestCallBack", "onResponseError:response null");
        }
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        try {
            String msg = responseInfo.result;
            Type type = new TypeToken<ApiResponse<JsonObject>>() {
            }.getType();
            ApiResponse<JsonObject> apiResponse = ApiResultParser.parse(msg, type);
            if (null != apiResponse && apiResponse.success()) {
                onResponseSucceed(apiResponse);
            } else {
                if (null != apiResponse && apiResponse.needLogin()) {
                    // onExpired returning true means it was handled and no error callback follows;
                    // with no listener, or false, onResponseError runs.
                    if (null == NetApi.getTokenExpireListener() || !NetApi.getTokenExpireListener().onExpired()) {
                        onResponseError(apiResponse);
                    }
                } else {
                    onResponseError(apiResponse);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
    }
}
