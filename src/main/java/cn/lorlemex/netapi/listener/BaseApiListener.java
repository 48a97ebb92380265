/*
 * Ignores success and reports both failure callbacks as short toasts through NetApi's context;
 * subclasses override only what they need.
 */
package cn.lorlemex.netapi.listener;

import android.text.TextUtils;

import cn.lorlemex.netapi.ApiRequest;
import cn.lorlemex.netapi.ApiResponse;
import cn.lorlemex.netapi.NetApi;
import cn.lorlemex.netapi.utils.ToastUtil;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 所有接口回调的基类，错误信息默认以Toast显示
 */
public class BaseApiListener<T> implements ApiListener<T> {

    @Override
    public void onError(ApiRequest<T> request, String errMsg) {
        ToastUtil.shortToast(NetApi.getContext(), errMsg);
    }

    @Override
    public void onResponseSuccess(ApiRequest<T> request, ApiResponse<T> data) {

    }


    /**
     * Prefers the user-facing message and falls back to the raw error message; with null data, or
     * both messages empty, nothing is shown.
     */
    @Override
    public void onResponseError(ApiRequest<T> request, ApiResponse<T> data) {

        if (data != null && !TextUtils.isEmpty(data.getErrUserMsg())) {
            ToastUtil.shortToast(NetApi.getContext(), data.getErrUserMsg());
        } else if (data != null && !TextUtils.isEmpty(data.getErrMsg())) {
            ToastUtil.shortToast(NetApi.getContext(), data.getErrMsg());
        }
    }

    @Override
    public Type getApiResponseType() {
        // The anonymous TypeToken subclass keeps the generic argument past erasure, so callers get
        // the full ApiResponse<JsonObject> type, not a bare ApiResponse.
        return new TypeToken<ApiResponse<JsonObject>>() {
        }.getType();
    }
}
