/*
 * Adapts Volley's reply and error callbacks to an ApiListener and passes back the request set
 * through setApiRequest. Both callbacks do nothing until setApiListener has given a listener.
 * Transport errors become a localized message for onError. Parsed replies go to success or error,
 * and token expiry may cut the error path short.
 */
package cn.lorlemex.netapi.listener;

import android.util.Log;

import cn.lorlemex.netapi.ApiRequest;
import cn.lorlemex.netapi.ApiResponse;
import cn.lorlemex.netapi.NetApi;
import cn.lorlemex.netapi.R;
import cn.lorlemex.netapi.utils.ResUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * 所有volley接口的统一监听接口处理器
 */
public class ResponseListener<T> implements Response.Listener<ApiResponse<T>>, Response.ErrorListener {
    private ApiListener<T> mApiListener;
    private ApiRequest<T> mApiRequest;


    public ApiListener<T> getApiListener() {
        return mApiListener;
    }

    public void setApiListener(ApiListener<T> apiListener) {
        mApiListener = apiListener;
    }

    public ApiRequest<T> getApiRequest() {
        return mApiRequest;
    }

    public void setApiRequest(ApiRequest<T> apiRequest) {
        mApiRequest = apiRequest;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // NetworkError, ParseError, AuthFailureError and any other error keep this generic
        // message.
        int errResId = R.string.link_error;
        // NoConnectionError extends Volley's NetworkError, so it must be tested first or it would
        // fall into the NetworkError branch.
        if (error instanceof NoConnectionError) {
            errResId = R.string.no_connection;
        } else if (error instanceof NetworkError) {
        } else if (error instanceof ServerError) {
            errResId = R.string.server_error;
        } else if (error instanceof TimeoutError) {
            errResId = R.string.timeout;
        } else if (error instanceof ParseError) {
        } else if (error instanceof AuthFailureError) {

        }

        if (mApiListener != null) {
            mApiListener.onError(mApiRequest, ResUtil.getString(errResId));
        }
    }

    @Override
    public void onResponse(ApiResponse<T> data) {
        if (mApiListener != null) {
            // Success needs a non-null reply whose fail() is false; a null reply goes to
            // onResponseError with null data.
            if (data != null && !data.fail()) {
                Log.d("ResponseListener","--------voice=sendVoice=onResponse=="+data.getRes());
                mApiListener.onResponseSuccess(mApiRequest, data);
            } else {
                // When the reply asks for login and onExpired() returns true, the expiry handler
                // has taken over and onResponseError is skipped.
                if (data != null && data.needLogin() && NetApi.getTokenExpireListener() != null) {
                    if (NetApi.getTokenExpireListener().onExpired())
                        return;
                }
                mApiListener.onResponseError(mApiRequest, data);
            }
        }
    }
}
