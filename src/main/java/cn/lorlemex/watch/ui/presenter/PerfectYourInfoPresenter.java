/*
 * Edits a contact entry for a device. It can read the SIM line number for display, and it saves a
 * nickname, phone and optional avatar. The Bitmap overload of modify compresses the avatar to a
 * JPEG, uploads it, and on success calls the String overload with the returned sign; without a
 * bitmap it passes an empty sign. The String overload sends Contact.modify for the current user
 * and reports modifySucceed with the returned Device, or modifyFailure.
 */
package cn.lorlemex.watch.ui.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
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
import cn.lorlemex.watch.model.Device;
import cn.lorlemex.watch.ui.view.IPerfectYourInfoView;
import cn.lorlemex.watch.util.FileUtil;
import cn.lorlemex.watch.util.PosterUtil;
import cn.lorlemex.watch.util.ToastUtil;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;

public class PerfectYourInfoPresenter {
    private IPerfectYourInfoView mIPerfectYourInfoView;

    public PerfectYourInfoPresenter(IPerfectYourInfoView mIPerfectYourInfoView) {
        this.mIPerfectYourInfoView = mIPerfectYourInfoView;
    }

    /**
     * getLine1Number may return null or an empty value when the SIM does not store the number, and
     * the result is passed to the view as is.
     */
    public void getPhoneNumber() {
        TelephonyManager tm = (TelephonyManager) AppApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        mIPerfectYourInfoView.showPhoneNumber(tm.getLine1Number());
    }

    /**
     * The cache file name joins device id, contact id and phone, so "D1", "C2" and "138" give
     * "D1C2138".
     */
    public void modify(final String mDeviceID, final String contactId, final String nickname, final String phone, Bitmap mAvatarBitmap) {
        if (mAvatarBitmap != null) {
            try {
                File file = FileUtil.getImgCacheDir(AppApplication.getInstance(), mDeviceID + contactId + phone);
                FileOutputStream fos = new FileOutputStream(file.getPath());
                mAvatarBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                fos.close();
                FileApi.upImage(file.getAbsolutePath(), UserManager.getSPSSID(), new BaseRequestCallBack() {
                    @Override
                    protected void onResponseSucceed(ApiResponse<JsonObject> data) {
                        // The reply's res must hold a "sign" string, which is sent as headImage by
                        // the String overload.
                        String sign = data.getRes().get("sign").getAsString();
                        modify(mDeviceID, contactId, nickname, phone, sign);
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        // A transport failure of the upload reports modifyFailure with a
                        // save-failed toast; Contact.modify is never sent.
                        super.onFailure(e, msg);
                        try {
                            mIPerfectYourInfoView.modifyFailure();
                            ToastUtil.shortToast(R.string.save_failed);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    protected void onResponseError(ApiResponse<JsonObject> data) {
                        super.onResponseError(data);
                        try {
                            // An error reply from the upload reports modifyFailure without a
                            // toast.
                            mIPerfectYourInfoView.modifyFailure();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                // A local file error sends no request; the view is told the save failed.
                e.printStackTrace();
                mIPerfectYourInfoView.modifyFailure();
            }
        } else {
            // An empty sign makes the String overload leave headImage out.
            modify(mDeviceID, contactId, nickname, phone, "");
        }
    }

    /**
     * ownerUserId comes from UserManager rather than from a parameter. The phone is sent exactly
     * as given, without the trim that Device.setPhone gets in PerfectWatchInfoPresenter.
     */
    public void modify(String deviceID, String contactId, String nickname, String phone, String sign) {
        ParamBuild paramBuild = PosterUtil.getParamBuild()
                .add("cmd", "Contact.modify")
                .add("ownerUserId", UserManager.getUserId())
                .add("deviceId", deviceID)
                .add("contactId", contactId)
                .add("nickname", nickname)
                .add("phone", phone);
        // Only a non-empty sign adds headImage, so saving without an avatar sends no image field.
        if (!TextUtils.isEmpty(sign)) {
            paramBuild.add("headImage", sign);
        }
        BaseApi.requestApi(paramBuild, new BaseApiListener<Device>() {
            @Override
            public void onError(ApiRequest<Device> request, String errMsg) {
                super.onError(request, errMsg);
                try {
                    mIPerfectYourInfoView.modifyFailure();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseSuccess(ApiRequest<Device> request, ApiResponse<Device> data) {
                super.onResponseSuccess(request, data);
                try {
                    // The view receives the Device parsed from res, as declared by
                    // getApiResponseType below.
                    mIPerfectYourInfoView.modifySucceed(data.getRes());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseError(ApiRequest<Device> request, ApiResponse<Device> data) {
                super.onResponseError(request, data);
                try {
                    // Both error paths end in modifyFailure, the same callback used for upload
                    // failures.
                    mIPerfectYourInfoView.modifyFailure();
                } catch (Exception e) {
                }
            }

            @Override
            public Type getApiResponseType() {
                return new TypeToken<ApiResponse<Device>>() {
                }.getType();
            }
        });
    }
}
