/*
 * Loads and saves the device-level settings of the currently selected watch for a settings screen.
 * getData reads DeviceManager.curDevice and UserManager, requests the settings of type Device, and
 * passes the parsed DeviceConfig to the view or reports that the load failed. update serialises a
 * DeviceConfig to JSON and sends it with the same device and type. On success it writes the config
 * into DeviceManager's local copy before hiding the loading view. Both methods need curDevice to
 * be set beforehand.
 */
package cn.lorlemex.watch.ui.presenter;

import cn.lorlemex.netapi.ApiRequest;
import cn.lorlemex.netapi.ApiResponse;
import cn.lorlemex.netapi.BaseApi;
import cn.lorlemex.netapi.ParamBuild;
import cn.lorlemex.netapi.listener.BaseApiListener;
import cn.lorlemex.netapi.utils.GsonUtil;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.UserManager;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.model.DeviceConfig;
import cn.lorlemex.watch.ui.view.IWatchLocationModeView;
import cn.lorlemex.watch.util.PosterUtil;
import cn.lorlemex.watch.util.ToastUtil;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class WatchLocationModePresenter {
    private IWatchLocationModeView mView;

    public WatchLocationModePresenter(IWatchLocationModeView mView) {
        this.mView = mView;
    }

    public void getData(){
        // A missing device, a null user id or an empty one stops the load with a toast and sends
        // no request; "".endsWith(id) is true only when id is the empty string.
        if (DeviceManager.curDevice == null
                || UserManager.getUserId() == null
                || "".endsWith(UserManager.getUserId())){
            ToastUtil.shortToast(R.string.please_select_device);
            return;
        }
        ParamBuild paramBuild = PosterUtil.getParamBuild()
                .add("cmd", "WatchSetting.getByType")
                .add("ownerUserId", UserManager.getUserId())
                .add("deviceId", DeviceManager.curDevice.deviceId)
                .add("type", "Device");

        BaseApi.requestApi(paramBuild, new BaseApiListener<DeviceConfig>(){
            @Override
            public Type getApiResponseType() {
                // Supplies the full generic type ApiResponse<DeviceConfig>, so getRes returns a
                // parsed DeviceConfig rather than generic JSON.
                return new TypeToken<ApiResponse<DeviceConfig>>(){}.getType();
            }

            @Override
            public void onError(ApiRequest<DeviceConfig> request, String errMsg) {
                super.onError(request, errMsg);
                try {
                    mView.getDataError();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseSuccess(ApiRequest<DeviceConfig> request, ApiResponse<DeviceConfig> responseData) {
                super.onResponseSuccess(request, responseData);
                try {
                    mView.getDataSuccess(responseData.getRes());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseError(ApiRequest<DeviceConfig> request, ApiResponse<DeviceConfig> responseData) {
                super.onResponseError(request, responseData);
                try {
                    // A reply with an error status leads to the same getDataError as a failed
                    // request.
                    mView.getDataError();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void update(final DeviceConfig deviceConfig){
        // With no config or no current device the view still gets hindLoadingView and
        // updateError, the same end state as a failed save.
        if (deviceConfig == null || DeviceManager.curDevice == null){
            mView.hindLoadingView();
            mView.updateError();
            return;
        }
        // The loading view is shown only after the checks pass, so every callback past this point
        // hides it again.
        mView.showLoadingView();
        // The id is captured now so the success callback updates the device this config was sent
        // for, even if curDevice has changed by the time the reply arrives.
        final String deviceId = DeviceManager.curDevice.deviceId;
        ParamBuild paramBuild = PosterUtil.getParamBuild()
                .add("cmd", "WatchSetting.set")
                .add("ownerUserId", UserManager.getUserId())
                .add("deviceId", DeviceManager.curDevice.deviceId)
                .add("type", "Device")
                .add("settingJson", GsonUtil.toJson(deviceConfig));

        // The reply body is not read, so the listener is typed with a plain Gson JsonObject and
        // keeps the base listener's response type.
        BaseApi.requestApi(paramBuild, new BaseApiListener<JsonObject>(){

            @Override
            public Type getApiResponseType() {
                return super.getApiResponseType();
            }

            @Override
            public void onError(ApiRequest<JsonObject> request, String errMsg) {
                super.onError(request, errMsg);
                try {
                    mView.hindLoadingView();
                    mView.updateError();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseSuccess(ApiRequest<JsonObject> request, ApiResponse<JsonObject> responseData) {
                super.onResponseSuccess(request, responseData);
                try {
                    // The local copy is changed only after the server accepts the config, so a
                    // failed save leaves DeviceManager as it was.
                    DeviceManager.updateDeviceConfig(deviceId, deviceConfig);
                    mView.hindLoadingView();
                    mView.updateSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseError(ApiRequest<JsonObject> request, ApiResponse<JsonObject> responseData) {
                super.onResponseError(request, responseData);
                try {
                    mView.hindLoadingView();
                    mView.updateError();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
