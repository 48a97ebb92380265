/*
 * Decides whether an owner can bind a scanned watch, using two chained requests.
 * checkWhetherCanBind starts Device.get for the deviceId. If the reply carries a non-empty
 * deviceId, that id and the device's phone go to DevUsr.getByOwnerAndDevice for the owner. An
 * empty result there means the owner has not bound the watch yet, and the view gets
 * getByOwnerAndDeviceSuccess with the id and phone. A non-empty result or a request failure
 * reports getByOwnerAndDeviceError, and for a device that cannot be found this may come only after
 * a dialog is confirmed.
 */
package cn.lorlemex.watch.ui.presenter;

import android.text.TextUtils;

import cn.lorlemex.netapi.ApiRequest;
import cn.lorlemex.netapi.ApiResponse;
import cn.lorlemex.netapi.BaseApi;
import cn.lorlemex.netapi.ParamBuild;
import cn.lorlemex.netapi.listener.BaseApiListener;
import cn.lorlemex.watch.AppApplication;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.model.Device;
import cn.lorlemex.watch.ui.activity.ScanQRCodeActivity;
import cn.lorlemex.watch.ui.view.IScanQRCodeView;
import cn.lorlemex.watch.ui.widget.DialogHelper;
import cn.lorlemex.watch.util.PosterUtil;
import cn.lorlemex.watch.util.ResUtil;
import cn.lorlemex.watch.util.ToastUtil;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class ScanQRCodePresenter {
    private IScanQRCodeView mIScanQRCodeView;

    public ScanQRCodePresenter(IScanQRCodeView mIScanQRCodeView) {
        this.mIScanQRCodeView = mIScanQRCodeView;
    }

    /**
     * Lists this owner's bindings for the device. devicePhone is not sent to the server and is
     * only handed on to the view on success.
     */
    private void getByOwnerAndDevice(final String ownerUserId, final String deviceId, final String devicePhone) {
        ParamBuild paramBuild = PosterUtil.getParamBuild()
                .add("cmd", "DevUsr.getByOwnerAndDevice")
                .add("ownerUserId", ownerUserId)
                .add("deviceId", deviceId);
        BaseApi.requestApi(paramBuild, new BaseApiListener<List<Device>>() {
            @Override
            public void onError(ApiRequest<List<Device>> request, String errMsg) {
                super.onError(request, errMsg);
                mIScanQRCodeView.getByOwnerAndDeviceError();
            }

            @Override
            public void onResponseSuccess(ApiRequest<List<Device>> request, ApiResponse<List<Device>> data) {
                super.onResponseSuccess(request, data);
                // Null and an empty list both count as not bound. A reply holding even one Device
                // means the owner already has this watch.
                if (data.getRes() == null || data.getRes().size() == 0) {
                    mIScanQRCodeView.getByOwnerAndDeviceSuccess(deviceId, devicePhone);
                } else {
                    //手表已被绑定，请勿重复添加.
                    mIScanQRCodeView.getByOwnerAndDeviceError();
                    // The already-bound toast is shown after the view's error callback.
                    ToastUtil.shortToast(R.string.the_watch_has_been_bound);
                }
            }

            @Override
            public void onResponseError(ApiRequest<List<Device>> request, ApiResponse<List<Device>> data) {
                super.onResponseError(request, data);
                mIScanQRCodeView.getByOwnerAndDeviceError();
            }

            @Override
            public Type getApiResponseType() {
                // The TypeToken keeps List<Device>, so each element is parsed as a Device.
                return new TypeToken<ApiResponse<List<Device>>>() {
                }.getType();
            }
        });
    }

    /**
     * Looks the device up by id alone to see whether it exists and is activated, then checks that
     * this owner has not bound it already.
     */
    private void getDevice(final String deviceId, final String ownerUserId) {
        //判断设备是否激活
        ParamBuild getDeviceParamBuild = PosterUtil.getParamBuild()
                .add("cmd", "Device.get")
                .add("deviceId", deviceId);
        // This request carries only the deviceId; the owner is checked in the next step.
        BaseApi.requestApi(getDeviceParamBuild, new BaseApiListener<JsonObject>() {
            @Override
            public void onError(ApiRequest<JsonObject> request, String errMsg) {
                super.onError(request, errMsg);
                try {
                    mIScanQRCodeView.getByOwnerAndDeviceError();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseSuccess(ApiRequest<JsonObject> request, ApiResponse<JsonObject> data) {
                super.onResponseSuccess(request, data);
                try {
                    // Gson's get returns null for a missing key, so a reply without "deviceId" or
                    // "phone" throws on getAsString. The catch below then treats the watch as not
                    // existing, even when only the phone is missing.
                    if (data.getRes() != null && !TextUtils.isEmpty(data.getRes().get("deviceId").getAsString())) {
                        String phone = data.getRes().get("phone").getAsString();
                        // Goes on to the owner check with the deviceId as returned by the
                        // server, together with its phone.
                        getByOwnerAndDevice(ownerUserId, data.getRes().get("deviceId").getAsString(), phone);
                    } else {
                        //watch_does_not_exist
                        watchDoesNotExist();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while reading the reply also leads to the not-exist handling
                    // rather than the plain error callback.
                    watchDoesNotExist();
                }
            }

            @Override
            public void onResponseError(ApiRequest<JsonObject> request, ApiResponse<JsonObject> responseData) {
                // An error reply is treated as "watch does not exist", and the base handler is not
                // called here.
                watchDoesNotExist();
            }

            private void watchDoesNotExist() {
                try {
                    // The dialog is shown only when the scan screen is the top activity and serves
                    // as its context; otherwise the error is reported at once.
                    if (AppApplication.mTaskTopActivity instanceof ScanQRCodeActivity) {
                        // The title is a hard-coded literal, while the body comes from resources.
                        DialogHelper.showTitleTextDialog(AppApplication.mTaskTopActivity, "设备未激活", ResUtil.getString(R.string.watch_does_not_exist),
                                new DialogHelper.OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // The view learns of the failure only when the user
                                        // confirms the dialog.
                                        mIScanQRCodeView.getByOwnerAndDeviceError();
                                    }
                                });
                    } else {
                        mIScanQRCodeView.getByOwnerAndDeviceError();
                    }
                } catch (Exception e) {
                    // If showing the dialog throws, the exception is only logged and the view gets
                    // no callback.
                    e.printStackTrace();
                }
            }

            @Override
            public Type getApiResponseType() {
                // The override only returns the inherited type, so res is parsed however the base
                // listener decides.
                return super.getApiResponseType();
            }
        });
    }

    /**
     * Entry point for the scan flow. It starts with the Device.get check.
     */
    public void checkWhetherCanBind(String ownerUserId, String deviceId) {
        // getDevice takes deviceId first, so the argument order is reversed relative to this
        // method.
        getDevice(deviceId, ownerUserId);
    }
}
