/*
 * Callback contract for an API call: parsed replies go to the success or error method, transport
 * failures to onError, and getApiResponseType gives the reply type to parse.
 */
package cn.lorlemex.netapi.listener;

import cn.lorlemex.netapi.ApiRequest;
import cn.lorlemex.netapi.ApiResponse;

import java.lang.reflect.Type;

/**
 * 所有api接口的请求/响应回调通用接口
 */
public interface ApiListener<T> {

    void onResponseError(ApiRequest<T> request, ApiResponse<T> data);

    void onResponseSuccess(ApiRequest<T> request, ApiResponse<T> data);

    void onError(ApiRequest<T> request, String errMsg);

    Type getApiResponseType();
}
