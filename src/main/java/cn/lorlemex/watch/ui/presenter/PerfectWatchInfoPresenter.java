/*
 * Registers a watch with the server under the logged-in user, in two request flows. The Bitmap
 * overload of addWatch optionally compresses a head image into a cache file and uploads it, and
 * then passes the returned sign to addNew. addNew sends Contact.addNew and, when a phone is given,
 * a separate Device.setPhone. The other addWatch overload sends Contact.addBySelf, and only after
 * that succeeds does it chain Contact.modifyDeviceInfo for the nickname and head image, plus
 * Device.setPhone. Results go back through the one view field, mostly as addWatchSuccess followed
 * by dismissDialog, or as dismissDialog alone on failure.
 */
package cn.lorlemex.watch.ui.presenter;

import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.lorlemex.netapi.ApiRequest;
import cn.lorlemex.netapi.ApiResponse;
import cn.lorlemex.netapi.BaseApi;
import cn.lorlemex.netapi.BaseRequestCallBack;
import cn.lorlemex.netapi.FileApi;
import cn.lorlemex.netapi.ParamBuild;
import cn.lorlemex.netapi.listener.BaseApiListener;
import cn.lorlemex.watch.AppApplication;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.UserManager;
import cn.lorlemex.watch.event.AddDeviceHintEvent;
import cn.lorlemex.watch.helper.LocalAccountHelper;
import cn.lorlemex.watch.model.Device;
import cn.lorlemex.watch.ui.view.IPerfectWatchInfoView;
import cn.lorlemex.watch.util.FileUtil;
import cn.lorlemex.watch.util.PosterUtil;
import cn.lorlemex.watch.util.ResUtil;
import cn.lorlemex.watch.util.RoleUtils;
import cn.lorlemex.watch.util.ToastUtil;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;

import org.json.JSONObject;

public class PerfectWatchInfoPresenter {
    /**
     * Receives the results of requests whose callbacks run later. Most view calls inside those
     * callbacks sit in try/catch, so an exception from the view is only logged.
     */
    private IPerfectWatchInfoView mIPerfectWatchInfoView;

    public PerfectWatchInfoPresenter(IPerfectWatchInfoView mIPerfectWatchInfoView) {
        this.mIPerfectWatchInfoView = mIPerfectWatchInfoView;
    }

    /**
     * With an image, the image is written as a JPEG at quality 75 into a cache file named from
     * deviceId followed by ownerUserId, so "D1" and "U9" give "D1U9". The Contact.addNew request
     * waits until the upload returns a sign. Without an image, addNew runs at once with an empty
     * sign.
     */
    public void addWatch(final String ownerUserId, final String deviceId, final String devNickname, Bitmap headImage, final String phone, final String oldPhone) {
        if (headImage != null) {
            try {
                File file = FileUtil.getImgCacheDir(AppApplication.getInstance(), deviceId + ownerUserId);
                FileOutputStream fos = new FileOutputStream(file.getPath());
                headImage.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                // The stream is closed before the upload starts, so the upload reads the finished
                // file.
                fos.close();
                FileApi.upImage(file.getAbsolutePath(), UserManager.getSPSSID(), new BaseRequestCallBack() {
                    @Override
                    protected void onResponseSucceed(ApiResponse<JsonObject> data) {
                        // The upload reply's res must hold a "sign" string, which becomes
                        // deviceHeadImage in addNew.
                        String sign = data.getRes().get("sign").getAsString();
                        addNew(ownerUserId, deviceId, devNickname, sign, phone, oldPhone);
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        // A transport failure of the upload ends the flow here: the dialog is
                        // dismissed, a save-failed toast is shown, and no add request is sent.
                        super.onFailure(e, msg);
                        try {
                            mIPerfectWatchInfoView.dismissDialog();
                            ToastUtil.shortToast(R.string.save_failed);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    protected void onResponseError(ApiResponse<JsonObject> data) {
                        super.onResponseError(data);
                        // An error reply from the upload only dismisses the dialog and shows no
                        // toast.
                        mIPerfectWatchInfoView.dismissDialog();
                    }
                });
            } catch (Exception e) {
                // A failure while writing the cache file also stops before any upload or add
                // request.
                e.printStackTrace();
                mIPerfectWatchInfoView.dismissDialog();
            }
        } else {
            // The empty sign is still sent as deviceHeadImage by addNew, which does not check it.
            addNew(ownerUserId, deviceId, devNickname, "", phone, oldPhone);
        }
    }

    /**
     * Issues Contact.addNew and then, for a non-empty phone, Device.setPhone directly after it.
     * The second request is sent whatever the result of the first.
     */
    public void addNew(final String ownerUserId, String deviceId, String devNickname, String sign, final String phone, final String oldPhone) {
        // The contact's nickname is the fixed family string resource and its phone is the local
        // account username; the watch's own name and image go as deviceNickname and
        // deviceHeadImage.
        ParamBuild paramBuild = PosterUtil.getParamBuild()
                .add("cmd", "Contact.addNew")
                .add("ownerUserId", ownerUserId)
                .add("deviceId", deviceId)
                .add("nickname", ResUtil.getString(R.string.family))
                .add("phone", LocalAccountHelper.getLocalUsername())
                .add("deviceNickname", devNickname)
                .add("deviceHeadImage", sign);
        BaseApi.requestApi(paramBuild, new BaseApiListener<Device>() {
            @Override
            public void onError(ApiRequest<Device> request, String errMsg) {
                super.onError(request, errMsg);
                try {
                    mIPerfectWatchInfoView.dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public Type getApiResponseType() {
                // The TypeToken keeps the generic type so res is parsed as a Device.
                return new TypeToken<ApiResponse<Device>>() {
                }.getType();
            }

            @Override
            public void onResponseSuccess(ApiRequest<Device> request, ApiResponse<Device> data) {
                super.onResponseSuccess(request, data);
                try {
                    // The returned Device gets mDevicePhone set to oldPhone, not to the phone sent
                    // with Device.setPhone.
                    data.getRes().mDevicePhone = oldPhone;
                    mIPerfectWatchInfoView.addWatchSuccess(data.getRes());
                    mIPerfectWatchInfoView.dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseError(ApiRequest<Device> request, ApiResponse<Device> data) {
                super.onResponseError(request, data);
                try {
                    mIPerfectWatchInfoView.dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // TextUtils.isEmpty treats null and "" alike, so neither sends Device.setPhone. A phone
        // made only of spaces passes this check and is sent as "" after trim.
        if (!TextUtils.isEmpty(phone)) {
            ParamBuild setPhoneParamBuild = PosterUtil.getParamBuild()
                    .add("cmd", "Device.setPhone")
                    .add("ownerUserId", ownerUserId)
                    .add("deviceId", deviceId)
                    .add("phone", phone.trim());
            // Both failure callbacks are empty and call no super, so a failed setPhone never
            // reaches the view or the base listener's handling.
            BaseApi.requestApi(setPhoneParamBuild, new BaseApiListener<JsonObject>() {
                @Override
                public void onError(ApiRequest<JsonObject> request, String errMsg) {
                }

                @Override
                public void onResponseError(ApiRequest<JsonObject> request, ApiResponse<JsonObject> responseData) {
                }
            });
        }
    }

    /**
     * Takes an image sign that was already uploaded. It sends Contact.addBySelf, and only its
     * success leads on to renaming the device and setting its phone.
     */
    public void addWatch(final String ownerUserId, final String deviceId, final String devNickname, final String sign, final String phone) {
        // Uses the same family nickname and local username as addNew; devNickname and sign are
        // left for modifyDeviceInfo.
        ParamBuild paramBuild = PosterUtil.getParamBuild()
                .add("cmd", "Contact.addBySelf")
                .add("ownerUserId", ownerUserId)
                .add("deviceId", deviceId)
                .add("nickname", ResUtil.getString(R.string.family)).add("phone", LocalAccountHelper.getLocalUsername());
        BaseApi.requestApi(paramBuild, new BaseApiListener<Device>() {
            @Override
            public void onError(ApiRequest<Device> request, String errMsg) {
                super.onError(request, errMsg);
                // A failed addBySelf dismisses the dialog without addWatchSuccess.
                mIPerfectWatchInfoView.dismissDialog();
            }

            @Override
            public void onResponseSuccess(ApiRequest<Device> request, ApiResponse<Device> data) {
                super.onResponseSuccess(request, data);
                //提示是否子账号绑定成功
                if (data.getRes() != null && !RoleUtils.isAuth(data.getRes().role)) {
                    EventBus.getDefault().post(new AddDeviceHintEvent(ResUtil.getString(R.string.add_device_hint)));
                }

                // modifyDeviceInfo is the step that reports to the view. Device.setPhone is sent
                // right after it is issued, without waiting for its result.
                modifyDeviceInfo(data);
                if (!TextUtils.isEmpty(phone)) {
                    // Follows the same empty-check and trim rules as in addNew.
                    ParamBuild paramBuild = PosterUtil.getParamBuild()
                            .add("cmd", "Device.setPhone")
                            .add("ownerUserId", ownerUserId)
                            .add("deviceId", deviceId)
                            .add("phone", phone.trim());
                    BaseApi.requestApi(paramBuild, new BaseApiListener<JsonObject>() {
                        @Override
                        public void onError(ApiRequest<JsonObject> request, String errMsg) {
                        }

                        @Override
                        public void onResponseError(ApiRequest<JsonObject> request, ApiResponse<JsonObject> responseData) {
                        }
                    });
                }
            }

            @Override
            public void onResponseError(ApiRequest<Device> request, ApiResponse<Device> data) {
                super.onResponseError(request, data);
                mIPerfectWatchInfoView.dismissDialog();
            }

            @Override
            public Type getApiResponseType() {
                return new TypeToken<ApiResponse<Device>>() {
                }.getType();
            }

            // Reports addWatchSuccess with the Device from addBySelf on success, on an error reply
            // and on a transport error alike, so a failed rename does not undo the add as the view
            // sees it.
            private void modifyDeviceInfo(final ApiResponse<Device> data) {
                ParamBuild paramBuild = PosterUtil.getParamBuild()
                        .add("cmd", "Contact.modifyDeviceInfo")
                        .add("ownerUserId", ownerUserId)
                        .add("deviceId", deviceId)
                        .add("deviceNickname", devNickname);
                // An empty sign leaves the deviceHeadImage parameter out of the request.
                if (!TextUtils.isEmpty(sign)) {
                    paramBuild.add("deviceHeadImage", sign);
                }
                // Uses org.json JSONObject as the listener type and does not override
                // getApiResponseType here.
                BaseApi.requestApi(paramBuild, new BaseApiListener<JSONObject>() {
                    @Override
                    public void onError(ApiRequest<JSONObject> request, String errMsg) {
                        super.onError(request, errMsg);
                        try {
                            mIPerfectWatchInfoView.addWatchSuccess(data.getRes());
                            mIPerfectWatchInfoView.dismissDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If addWatchSuccess throws, the catch still tries dismissDialog, so
                            // the dialog is not left open.
                            mIPerfectWatchInfoView.dismissDialog();
                        }
                    }

                    @Override
                    public void onResponseSuccess(ApiRequest<JSONObject> request, ApiResponse<JSONObject> response) {
                        super.onResponseSuccess(request, response);
                        try {
                            mIPerfectWatchInfoView.addWatchSuccess(data.getRes());
                            mIPerfectWatchInfoView.dismissDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                            mIPerfectWatchInfoView.dismissDialog();
                        }
                    }

                    @Override
                    public void onResponseError(ApiRequest<JSONObject> request, ApiResponse<JSONObject> response) {
                        super.onResponseError(request, response);
                        try {
                            mIPerfectWatchInfoView.addWatchSuccess(data.getRes());
                            mIPerfectWatchInfoView.dismissDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                            mIPerfectWatchInfoView.dismissDialog();
                        }
                    }
                });
            }
        });
    }
}
