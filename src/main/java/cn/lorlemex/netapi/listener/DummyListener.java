/*
 * No-op callback for calls whose outcome is ignored: every method does nothing, and the reply type
 * is ApiResponse<JsonObject>.
 */
package cn.lorlemex.netapi.listener;

import cn.lorlemex.netapi.ApiRequest;
import cn.lorlemex.netapi.ApiResponse;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 空实现的ApiListener
 */
public class DummyListener<T> implements ApiListener<T> {

    @Override
    public void onResponseError(ApiRequest<T> request, ApiResponse<T> data) {

    }

    @Override
    public void onResponseSuccess(ApiRequest<T> request, ApiResponse<T> data) {

    }

    @Override
    public void onError(ApiRequest<T> request, String errMsg) {

    }

    @Override
    public Type getApiResponseType() {
        // Built through a TypeToken subclass so the generic argument survives erasure.
        return new TypeToken<ApiResponse<JsonObject>>() {
        }.getType();
    }
}
