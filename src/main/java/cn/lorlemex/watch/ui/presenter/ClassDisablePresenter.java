/*
 * Sends class-time settings to the server for the current device and reports the result to an
 * IClassDisableView. It follows the same flow as the alarm presenter: set logs the JSON, checks
 * login and device selection, and posts WatchSetting.set with type MutiClasstime. The listener
 * then calls setSucceed or setFailure.
 */
package cn.lorlemex.watch.ui.presenter;

import android.util.Log;

import cn.lorlemex.netapi.ApiRequest;
import cn.lorlemex.netapi.ApiResponse;
import cn.lorlemex.netapi.BaseApi;
import cn.lorlemex.netapi.ParamBuild;
import cn.lorlemex.netapi.listener.BaseApiListener;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.UserManager;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.ui.view.IClassDisableView;
import cn.lorlemex.watch.util.PosterUtil;
import cn.lorlemex.watch.util.ToastUtil;

import com.google.gson.JsonObject;

public class ClassDisablePresenter {
    private IClassDisableView mView;

    public ClassDisablePresenter(IClassDisableView view) {
        this.mView = view;
    }

    /**
     * result is logged under the tag result and sent unchanged as settingJson; without a login or
     * a selected device the method only toasts and returns, so the view receives no callback.
     */
    public void set(String result) {
        Log.d("result", result);
        if (!UserManager.isLogin()) {
            ToastUtil.shortToast(R.string.please_login);
            return;
        }
        if (DeviceManager.curDevice == null) {
            ToastUtil.shortToast(R.string.please_select_device);
            return;
        }

        // Only the type value separates this request from the alarm-clock one; cmd and the other
        // keys are the same.
        ParamBuild paramBuild = PosterUtil.getParamBuild()
                .add("cmd", "WatchSetting.set")
                .add("ownerUserId", UserManager.getUserId())
                .add("deviceId", DeviceManager.curDevice.deviceId)
                .add("settingJson", result)
                .add("type", "MutiClasstime");

        BaseApi.requestApi(paramBuild, new BaseApiListener<JsonObject>(){
            @Override
            public void onError(ApiRequest<JsonObject> request, String error) {
                super.onError(request, error);
                // Exceptions from the view are printed and swallowed rather than thrown out of the
                // network callback.
                try {
                    mView.setFailure();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseSuccess(ApiRequest<JsonObject> request, ApiResponse<JsonObject> data) {
                super.onResponseSuccess(request, data);
                try {
                    // The success toast reuses the alarm_clock_set_succeed string.
                    ToastUtil.longToast(R.string.alarm_clock_set_succeed);
                    mView.setSucceed();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onResponseError(ApiRequest<JsonObject> request, ApiResponse<JsonObject> data) {
                super.onResponseError(request, data);
                try {
                    mView.setFailure();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
