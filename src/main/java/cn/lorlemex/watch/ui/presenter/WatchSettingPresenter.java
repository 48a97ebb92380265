/*
 * Turns each settings-screen action into one or more API requests and reports every outcome back
 * to the IWatchSettingView held since construction. Each request is built with
 * PosterUtil.getParamBuild() and a "cmd" value, sent through BaseApi.requestApi or
 * FileApi.upImage, and answered through listener callbacks. The current device comes from
 * DeviceManager.curDevice or from a caller argument, and the owner from UserManager.getUserId().
 * Loading the config sends three requests at once, joined by a ConfigLoader. Changing the avatar
 * is a chain: write a JPEG, upload it, store the returned sign, update the local device, then
 * notify the view. View calls inside callbacks are wrapped so that a thrown exception is only
 * logged.
 */
package cn.lorlemex.watch.ui.presenter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import cn.lorlemex.netapi.ApiRequest;
import cn.lorlemex.netapi.ApiResponse;
import cn.lorlemex.netapi.BaseApi;
import cn.lorlemex.netapi.BaseRequestCallBack;
import cn.lorlemex.netapi.FileApi;
import cn.lorlemex.netapi.ParamBuild;
import cn.lorlemex.netapi.listener.BaseApiListener;
import cn.lorlemex.netapi.utils.GsonUtil;
import cn.lorlemex.watch.AppApplication;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.UserManager;
import cn.lorlemex.watch.event.ModifyAvatarSuccessEvent;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.model.Device;
import cn.lorlemex.watch.model.DeviceConfig;
import cn.lorlemex.watch.model.Powertime;
import cn.lorlemex.watch.model.Step;
import cn.lorlemex.watch.ui.view.IWatchSettingView;
import cn.lorlemex.watch.util.FileUtil;
import cn.lorlemex.watch.util.PosterUtil;
import cn.lorlemex.watch.util.ToastUtil;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.lidroid.xutils.exception.HttpException;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Loads and saves the watch settings of the settings screen: the "Device" (mute, locate mode),
 * "Powertime" and "Step" settings, the watch avatar, unbinding, and the binding QR code.
 */
public class WatchSettingPresenter {
    /**
     * Sent as the "type" parameter of both WatchSetting.getByType and WatchSetting.set; each value
     * goes with the model class named the same.
     */
    private static final String TYPE_DEVICE = "Device";
    private static final String TYPE_POWERTIME = "Powertime";
    private static final String TYPE_STEP = "Step";

    /**
     * Assigned once in the constructor; results reach it only from asynchronous callbacks, except
     * for the QR code and early exits.
     */
    private IWatchSettingView mView;

    public WatchSettingPresenter(IWatchSettingView view) {
        this.mView = view;
    }

    /**
     * Refreshes the watch's SIM number in the device cache from Device.get.
     */
    public void getWatchInfo(final String deviceId) {
        // An empty id returns at once, with no request and no call to the view.
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        ParamBuild paramBuild = PosterUtil.getParamBuild()
                .add("cmd", "Device.get")
                .add("deviceId", deviceId);
        // Both failure callbacks are empty, so a failed lookup leaves the view untouched.
        BaseApi.requestApi(paramBuild, new BaseApiListener<JsonObject>() {
            @Override
            public void onError(ApiRequest<JsonObject> request, String errMsg) {
            }

            @Override
            public void onResponseSuccess(ApiRequest<JsonObject> request, ApiResponse<JsonObject> data) {
                super.onResponseSuccess(request, data);
                try {
                    JsonObject res = data.getRes();
                    Device device = DeviceManager.getDeviceByDeviceId(deviceId);
                    // The cached number is replaced only when "phone" is present, not JSON null
                    // and not empty; otherwise the old value stays.
                    if (device != null && res != null && res.has("phone") && !res.get("phone").isJsonNull()
                            && !TextUtils.isEmpty(res.get("phone").getAsString())) {
                        device.mDevicePhone = res.get("phone").getAsString();
                    }
                    // Runs even when the device is not in the cache or no phone was sent, so the
                    // view always redraws after a successful answer.
                    mView.showWatchInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseError(ApiRequest<JsonObject> request, ApiResponse<JsonObject> data) {
            }
        });
    }

    /**
     * Loads the three settings of the current device and shows them together once all have
     * answered; a failed one leaves the screen without a loaded config.
     */
    public void getWatchConfigInfo() {
        // Both values are needed, because every settings request carries deviceId and ownerUserId.
        if (DeviceManager.curDevice == null || TextUtils.isEmpty(UserManager.getUserId())) {
            ToastUtil.shortToast(R.string.please_select_device);
            return;
        }
        String deviceId = DeviceManager.curDevice.deviceId;
        // A new loader for each call, shared by the three requests. Indexes 0, 1 and 2 must match
        // the casts in ConfigLoader.finish.
        ConfigLoader loader = new ConfigLoader();
        // The anonymous TypeToken subclass keeps the full generic type ApiResponse<DeviceConfig>,
        // which getSetting hands to its listener as the response type.
        getSetting(deviceId, TYPE_DEVICE, new TypeToken<ApiResponse<DeviceConfig>>() {
        }.getType(), loader, 0);
        getSetting(deviceId, TYPE_POWERTIME, new TypeToken<ApiResponse<Powertime>>() {
        }.getType(), loader, 1);
        getSetting(deviceId, TYPE_STEP, new TypeToken<ApiResponse<Step>>() {
        }.getType(), loader, 2);
    }

    /**
     * Joins three independent requests by counting answers rather than by checking which slots are
     * filled.
     */
    private class ConfigLoader {
        /**
         * One slot per request; the array length is also the number of answers that ends the load.
         */
        private Object[] results = new Object[3];
        private int finishedCount = 0;
        /**
         * Once set it stays set, so a single failure hides the whole config, even when the other
         * two succeeded.
         */
        private boolean failed = false;

        /**
         * Each request must call this exactly once. Example: Device succeeds, Powertime fails and
         * Step succeeds; the count reaches 3 with failed true, so showDeviceConfig is skipped.
         */
        void finish(int index, Object result, boolean success) {
            results[index] = result;
            if (!success) {
                failed = true;
            }
            finishedCount++;
            // The equality holds on the third answer only, so the view is shown at most once per
            // load.
            if (finishedCount == results.length && !failed) {
                try {
                    // The casts depend on the order of indexes set in getWatchConfigInfo. A
                    // successful answer with no res reaches the view as null.
                    mView.showDeviceConfig((DeviceConfig) results[0], (Powertime) results[1], (Step) results[2]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * T is not bound by any argument; the real parse type is given by responseType.
     */
    private <T> void getSetting(String deviceId, String type, final Type responseType, final ConfigLoader loader, final int index) {
        ParamBuild paramBuild = PosterUtil.getParamBuild()
                .add("cmd", "WatchSetting.getByType")
                .add("ownerUserId", UserManager.getUserId())
                .add("deviceId", deviceId)
                .add("type", type);
        BaseApi.requestApi(paramBuild, new BaseApiListener<T>() {
            @Override
            public Type getApiResponseType() {
                return responseType;
            }

            @Override
            public void onError(ApiRequest<T> request, String errMsg) {
                super.onError(request, errMsg);
                // Transport failure and server error both finish with null and false, so the count
                // still reaches three.
                loader.finish(index, null, false);
            }

            @Override
            public void onResponseSuccess(ApiRequest<T> request, ApiResponse<T> data) {
                super.onResponseSuccess(request, data);
                // Counted as a success even when getRes() is null.
                loader.finish(index, data.getRes(), true);
            }

            @Override
            public void onResponseError(ApiRequest<T> request, ApiResponse<T> data) {
                super.onResponseError(request, data);
                loader.finish(index, null, false);
            }
        });
    }

    /**
     * Sends a setting as settingJson. The listener gets true on success and false on any failure.
     */
    private void setSetting(String deviceId, String type, String settingJson, final ResultListener listener) {
        // settingJson is a Gson string of the whole model, passed as a single request parameter.
        ParamBuild paramBuild = PosterUtil.getParamBuild()
                .add("cmd", "WatchSetting.set")
                .add("ownerUserId", UserManager.getUserId())
                .add("deviceId", deviceId)
                .add("type", type)
                .add("settingJson", settingJson);
        // Three outcomes are reduced to a boolean; the error message is not passed on.
        BaseApi.requestApi(paramBuild, new BaseApiListener<JsonObject>() {
            @Override
            public void onError(ApiRequest<JsonObject> request, String errMsg) {
                super.onError(request, errMsg);
                listener.onResult(false);
            }

            @Override
            public void onResponseSuccess(ApiRequest<JsonObject> request, ApiResponse<JsonObject> data) {
                super.onResponseSuccess(request, data);
                listener.onResult(true);
            }

            @Override
            public void onResponseError(ApiRequest<JsonObject> request, ApiResponse<JsonObject> data) {
                super.onResponseError(request, data);
                listener.onResult(false);
            }
        });
    }

    private interface ResultListener {
        void onResult(boolean success);
    }

    /**
     * @param prePowertime 修改前的开关机时间（失败时交还给界面）
     * @param powertime    修改后的开关机时间
     */
    public void setPowertime(final Powertime prePowertime, final Powertime powertime) {
        // With no current device or no new value, no request is sent, and the old value goes
        // straight back to the view so it can be restored.
        if (DeviceManager.curDevice == null || powertime == null) {
            mView.setPowertimeError(prePowertime);
            return;
        }
        // The device is read from DeviceManager.curDevice when this is called, not when the answer
        // arrives.
        setSetting(DeviceManager.curDevice.deviceId, TYPE_POWERTIME, GsonUtil.toJson(powertime), new ResultListener() {
            @Override
            public void onResult(boolean success) {
                try {
                    if (success) {
                        mView.setPowertimeSuccess(powertime);
                    } else {
                        mView.setPowertimeError(prePowertime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Mute is the "mute" field of the "Device" setting; the other fields are sent as loaded.
     */
    public void setWatchAlertVolume(final String deviceId, boolean isMute, String volume, final DeviceConfig deviceConfig) {
        // Builds a copy, so the caller's loaded config keeps its old values. Example: loaded mute
        // "0", workmode and othertel; with isMute true the copy sends mute "1" with the same
        // workmode and othertel.
        final DeviceConfig postDeviceConfig = deviceConfig == null ? new DeviceConfig()
                : new DeviceConfig(deviceConfig.getMute(), deviceConfig.getWorkmode(), deviceConfig.getOthertel());
        // Mute travels as the string "1" or "0", not as a boolean.
        postDeviceConfig.setMute(isMute ? "1" : "0");
        setSetting(deviceId, TYPE_DEVICE, GsonUtil.toJson(postDeviceConfig), new ResultListener() {
            @Override
            public void onResult(boolean success) {
                try {
                    if (success) {
                        try {
                            // The local cache changes only after the server accepts. This has its
                            // own try, so a cache failure still reports success to the view.
                            DeviceManager.updateDeviceConfig(deviceId, postDeviceConfig);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The screen keeps the second config as the one now in effect.
                        mView.setWatchAlertVolumeSucceed(deviceConfig, postDeviceConfig);
                    } else {
                        // On failure neither the cache nor the caller's config is changed.
                        mView.setWatchAlertVolumeFailure();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setStepFunction(Device device, final boolean isEnable) {
        // A new Step with only its state set; any other field keeps Step's defaults.
        Step step = new Step();
        step.setState(isEnable);
        setSetting(device.deviceId, TYPE_STEP, GsonUtil.toJson(step), new ResultListener() {
            @Override
            public void onResult(boolean success) {
                try {
                    if (success) {
                        // isEnable is passed on both paths so the view knows which toggle to keep
                        // or revert.
                        mView.setStepFunctionSuccess(isEnable);
                    } else {
                        mView.setStepFunctionError(isEnable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uploads the avatar (Image.add), then stores its sign as the watch's head image.
     */
    public void modifyAvatar(final Bitmap avatar, final Device device) {
        // Missing input returns with no dialog and no callback.
        if (avatar == null || device == null) {
            return;
        }
        // Shown before any work is done; every later failure goes through modifyAvatarFailure,
        // which dismisses it.
        mView.showFinishableDialog();
        try {
            // The cache path is keyed by device id followed by user id, so the same pair writes to
            // the same name each time.
            File file = FileUtil.getImgCacheDir(AppApplication.getInstance(), device.deviceId + UserManager.getUserId());
            FileOutputStream fos = new FileOutputStream(file.getPath());
            // JPEG at quality 75 keeps the upload smaller than a lossless image.
            avatar.compress(Bitmap.CompressFormat.JPEG, 75, fos);
            // Closed before the upload starts, so the uploaded file holds the full image.
            fos.close();
            FileApi.upImage(file.getAbsolutePath(), UserManager.getSPSSID(), new BaseRequestCallBack() {
                @Override
                protected void onResponseSucceed(ApiResponse<JsonObject> data) {
                    // The sign from the upload answer becomes the watch's head-image value in the
                    // next request.
                    String sign = data.getRes().get("sign").getAsString();
                    modifyDeviceHeadImage(device, sign, avatar);
                }

                @Override
                public void onFailure(HttpException e, String msg) {
                    super.onFailure(e, msg);
                    // Only a transport failure shows a toast; a server error is reported through
                    // the view alone.
                    ToastUtil.shortToast(R.string.save_failed);
                    modifyAvatarFailure(avatar);
                }

                @Override
                protected void onResponseError(ApiResponse<JsonObject> data) {
                    super.onResponseError(data);
                    modifyAvatarFailure(avatar);
                }
            });
        } catch (Exception e) {
            // Catches failures while writing the file or starting the upload.
            e.printStackTrace();
            modifyAvatarFailure(avatar);
        }
    }

    private void modifyDeviceHeadImage(final Device device, final String sign, final Bitmap avatar) {
        // The current nickname is sent again with the new image sign.
        ParamBuild paramBuild = PosterUtil.getParamBuild()
                .add("cmd", "Contact.modifyDeviceInfo")
                .add("ownerUserId", UserManager.getUserId())
                .add("deviceId", device.deviceId)
                .add("deviceNickname", device.deviceNickname)
                .add("deviceHeadImage", sign);
        BaseApi.requestApi(paramBuild, new BaseApiListener<JSONObject>() {
            @Override
            public void onError(ApiRequest<JSONObject> request, String errMsg) {
                super.onError(request, errMsg);
                modifyAvatarFailure(avatar);
            }

            @Override
            public void onResponseSuccess(ApiRequest<JSONObject> request, ApiResponse<JSONObject> data) {
                super.onResponseSuccess(request, data);
                try {
                    // The local device changes only after the server has the new sign.
                    device.deviceHeadImage = sign;
                    DeviceManager.updateDevice(device);
                    // Order: the local device and cache are updated first, then other screens are
                    // told by event, then this view closes its dialog and shows the avatar.
                    EventBus.getDefault().post(new ModifyAvatarSuccessEvent(device, sign, avatar));
                    mView.dismissDialog();
                    mView.modifyAvatarSuccess(avatar);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseError(ApiRequest<JSONObject> request, ApiResponse<JSONObject> data) {
                super.onResponseError(request, data);
                modifyAvatarFailure(avatar);
            }
        });
    }

    /**
     * The dialog is closed before the failure is reported.
     */
    private void modifyAvatarFailure(Bitmap avatar) {
        try {
            mView.dismissDialog();
            mView.modifyAvatarFailure(avatar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unbinds the current user from the watch by deleting the user's own contact entry. Only
     * unbinding has a command; reset (isDelete false) has none and ends as an error.
     */
    public void delete(String deviceId, String contactId, boolean isDelete) {
        // No request is sent.
        if (!isDelete) {
            mView.deleteError();
            return;
        }
        // contactId names the contact entry to remove from the device.
        ParamBuild paramBuild = PosterUtil.getParamBuild()
                .add("cmd", "Contact.deleteContact")
                .add("ownerUserId", UserManager.getUserId())
                .add("deviceId", deviceId)
                .add("contactId", contactId);
        BaseApi.requestApi(paramBuild, new BaseApiListener<JSONObject>() {
            @Override
            public void onError(ApiRequest<JSONObject> request, String errMsg) {
                super.onError(request, errMsg);
                try {
                    mView.deleteError();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseSuccess(ApiRequest<JSONObject> request, ApiResponse<JSONObject> data) {
                super.onResponseSuccess(request, data);
                try {
                    mView.deleteSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseError(ApiRequest<JSONObject> request, ApiResponse<JSONObject> data) {
                super.onResponseError(request, data);
                try {
                    mView.deleteError();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Draws the text as a black-on-white QR code of sizePx square; null when it cannot be encoded.
     */
    public void getQRBitmapByString(String content, int sizePx) {
        // Stays null for empty content, a size that is not positive, or an encoding exception.
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(content) && sizePx > 0) {
            try {
                Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
                // UTF-8 lets non-ASCII text encode. A margin of 1 keeps a thin quiet border around
                // the code.
                hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                hints.put(EncodeHintType.MARGIN, 1);
                // The pixel grid is sized from the returned matrix rather than from sizePx.
                BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, sizePx, sizePx, hints);
                int width = matrix.getWidth();
                int height = matrix.getHeight();
                // Example: a 200 by 200 matrix needs 40000 ints.
                int[] pixels = new int[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // Row-major index: y rows of width pixels, then x.
                        pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                    }
                }
                bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Called synchronously on the caller's thread, with a bitmap or null.
        mView.showQRBitmap(bitmap);
    }
}
