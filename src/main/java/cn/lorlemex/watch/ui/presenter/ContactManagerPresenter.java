/*
 * Manages a watch device's contact list through server calls and reports each outcome to an
 * IContactManagerView. Each operation shows a loading dialog, builds a Contact request with
 * ParamBuild and sends it through BaseApi; the listener dismisses the dialog and calls the
 * matching succeed or failure method. Adding and modifying take two steps when an avatar Bitmap is
 * given: the image is written to a cache file as JPEG and uploaded with FileApi, and the returned
 * sign goes to the String overload, which sends it as headImage. View calls inside callbacks are
 * wrapped so that their exceptions are only printed.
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
import cn.lorlemex.watch.model.WatchContact;
import cn.lorlemex.watch.ui.view.IContactManagerView;
import cn.lorlemex.watch.util.FileUtil;
import cn.lorlemex.watch.util.PosterUtil;
import cn.lorlemex.watch.util.ResUtil;
import cn.lorlemex.watch.util.ToastUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactManagerPresenter {
    private IContactManagerView mIContactManagerView;

    public ContactManagerPresenter(IContactManagerView iContactManagerView) {
        this.mIContactManagerView = iContactManagerView;
    }

    /**
     * Asks the server to make the contact's user, watchContact.ownerUserId, the admin of the
     * device. The same watchContact object is passed back to the view in both outcomes.
     */
    public void changeToAdmin(String deviceID, final WatchContact watchContact) {
        ParamBuild paramBuild = PosterUtil.getParamBuild()
                .add("cmd", "Contact.setAdmin")
                .add("ownerUserId", UserManager.getUserId())
                .add("deviceId", deviceID)
                .add("targetUserId", watchContact.ownerUserId);
        mIContactManagerView.showLoadingDialog();
        BaseApi.requestApi(paramBuild, new BaseApiListener<JsonObject>() {

            // A transport error and a server-side error both end in changeToAdminFailure, after
            // the dialog is dismissed.
            @Override
            public void onError(ApiRequest<JsonObject> request, String error) {
                super.onError(request, error);
                try {
                    mIContactManagerView.dismissDialog();
                    mIContactManagerView.changeToAdminFailure(watchContact);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseSuccess(ApiRequest<JsonObject> request, ApiResponse<JsonObject> data) {
                super.onResponseSuccess(request, data);
                try {
                    mIContactManagerView.dismissDialog();
                    mIContactManagerView.changeToAdminSucceed(watchContact);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseError(ApiRequest<JsonObject> request, ApiResponse<JsonObject> data) {
                super.onResponseError(request, data);
                try {
                    mIContactManagerView.dismissDialog();
                    mIContactManagerView.changeToAdminFailure(watchContact);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Returns the superclass response type unchanged.
            @Override
            public Type getApiResponseType() {
                return super.getApiResponseType();
            }
        });
    }

    /**
     * Entry point for adding a contact. With an avatar, the bitmap is saved and uploaded first,
     * and the contact request follows only if the upload succeeds. Without one, the dialog is
     * shown and the sign overload runs with an empty sign, so no headImage is sent.
     */
    public void addContact(final String deviceID, final String nickname, final String phone, Bitmap mAvatarBitmap) {
        if (mAvatarBitmap != null) {
            try {
                mIContactManagerView.showLoadingDialog();
                // The name passed to getImgCacheDir is the plain concatenation of device id,
                // nickname and phone; for example d1, Tom and 138 give d1Tom138.
                File file = FileUtil.getImgCacheDir(AppApplication.getInstance(), deviceID + nickname + phone);
                FileOutputStream fos = new FileOutputStream(file.getPath());
                // Compresses to JPEG at quality 75 and closes the stream before the upload is
                // started on the file's path.
                mAvatarBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                fos.close();
                // Uploads with the session id from UserManager.getSPSSID; the sign field of the
                // upload response is forwarded as the contact's headImage.
                FileApi.upImage(file.getAbsolutePath(), UserManager.getSPSSID(), new BaseRequestCallBack() {
                    @Override
                    protected void onResponseSucceed(ApiResponse<JsonObject> data) {
                        // The dialog is dismissed here, before the contact request starts, and the
                        // sign overload does not show it again, so the second request runs with no
                        // dialog while its callbacks still call dismissDialog. This handler has no
                        // try/catch, so a response without sign throws from here.
                        mIContactManagerView.dismissDialog();
                        String sign = data.getRes().get("sign").getAsString();
                        addContact(deviceID, nickname, phone, sign);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        super.onFailure(error, msg);
                        try {
                            mIContactManagerView.dismissDialog();
                            // false is the argument used for every failure that is not a
                            // duplicate; true is passed only when the server's _dup count is
                            // positive.
                            mIContactManagerView.addContactFailure(false);
                            ToastUtil.shortToast(R.string.save_failed);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onResponseError(ApiResponse<JsonObject> data) {
                        super.onResponseError(data);
                        try {
                            mIContactManagerView.dismissDialog();
                            mIContactManagerView.addContactFailure(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                // Reached when writing the file or starting the upload throws, for example an
                // IOException from the stream; this path shows no toast, only the view's failure
                // callback.
                e.printStackTrace();
                mIContactManagerView.dismissDialog();
                mIContactManagerView.addContactFailure(false);
            }
        } else {
            mIContactManagerView.showLoadingDialog();
            addContact(deviceID, nickname, phone, "");
        }
    }

    /**
     * Sends Contact.add with the caller's fields. headImage is added only when sign is non-empty,
     * so both null and the empty string leave it out. This overload does not show the loading
     * dialog itself; the Bitmap overload does that before calling here.
     */
    public void addContact(final String deviceID, final String nickname, final String phone, String sign) {
        ParamBuild paramBuild = PosterUtil.getParamBuild()
                .add("cmd", "Contact.add")
                .add("ownerUserId", UserManager.getUserId())
                .add("deviceId", deviceID)
                .add("nickname", nickname)
                .add("phone", phone);
        if (!TextUtils.isEmpty(sign)) {
            paramBuild.add("headImage", sign);
        }
        BaseApi.requestApi(paramBuild, new BaseApiListener<JsonObject>() {

            @Override
            public void onError(ApiRequest<JsonObject> request, String error) {
                super.onError(request, error);
                try {
                    mIContactManagerView.dismissDialog();
                    mIContactManagerView.addContactFailure(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseSuccess(ApiRequest<JsonObject> request, ApiResponse<JsonObject> data) {
                super.onResponseSuccess(request, data);
                try {
                    // The response may carry _dup. If it is absent, or zero or negative, the add
                    // is treated as a success; a positive count is reported as
                    // addContactFailure(true). For example, _dup = 1 gives failure(true) and _dup
                    // = 0 gives success.
                    JsonElement dupElement = data.getRes().get("_dup");
                    if (dupElement == null) {
                        mIContactManagerView.addContactSucceed();
                    } else {
                        int dup = dupElement.getAsInt();
                        if (dup > 0) {
                            mIContactManagerView.addContactFailure(true);
                        } else {
                            mIContactManagerView.addContactSucceed();
                        }
                    }

                    // Here dismissDialog runs after the view callback, unlike in the other
                    // handlers. If anything above throws, such as a non-numeric _dup, this call is
                    // skipped and only the server error toast appears.
                    mIContactManagerView.dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.shortToast(ResUtil.getString(R.string.server_error));
                }
            }

            @Override
            public void onResponseError(ApiRequest<JsonObject> request, ApiResponse<JsonObject> data) {
                super.onResponseError(request, data);
                try {
                    mIContactManagerView.dismissDialog();
                    mIContactManagerView.addContactFailure(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public Type getApiResponseType() {
                return super.getApiResponseType();
            }
        });
    }

    /**
     * Deletes the contact identified by watchContact.id; the same object is passed back to
     * deleteSucceed or deleteFailure.
     */
    public void delete(String deviceID, final WatchContact watchContact) {
        ParamBuild paramBuild = PosterUtil.getParamBuild()
                .add("cmd", "Contact.deleteContact")
                .add("ownerUserId", UserManager.getUserId())
                .add("deviceId", deviceID)
                .add("contactId", watchContact.id);
        mIContactManagerView.showLoadingDialog();
        // The listener's type argument is org.json's JSONObject rather than the Gson JsonObject
        // used by the add and admin calls. The handlers never read data, so only which callback
        // fires matters.
        BaseApi.requestApi(paramBuild, new BaseApiListener<JSONObject>() {

            @Override
            public void onError(ApiRequest<JSONObject> request, String error) {
                super.onError(request, error);
                try {
                    mIContactManagerView.dismissDialog();
                    mIContactManagerView.deleteFailure(watchContact);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseSuccess(ApiRequest<JSONObject> request, ApiResponse<JSONObject> data) {
                super.onResponseSuccess(request, data);
                try {
                    mIContactManagerView.dismissDialog();
                    mIContactManagerView.deleteSucceed(watchContact);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseError(ApiRequest<JSONObject> request, ApiResponse<JSONObject> data) {
                super.onResponseError(request, data);
                try {
                    mIContactManagerView.dismissDialog();
                    mIContactManagerView.deleteFailure(watchContact);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same two-step flow as the Bitmap addContact, except that the cache file is named from device
     * id, contact id and phone. A successful upload feeds its sign into the String overload.
     */
    public void modify(final String mDeviceID, final String contactId, final String nickname, final String phone, Bitmap mAvatarBitmap) {
        if (mAvatarBitmap != null) {
            try {
                mIContactManagerView.showLoadingDialog();
                File file = FileUtil.getImgCacheDir(AppApplication.getInstance(), mDeviceID + contactId + phone);
                FileOutputStream fos = new FileOutputStream(file.getPath());
                mAvatarBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                fos.close();
                FileApi.upImage(file.getAbsolutePath(), UserManager.getSPSSID(), new BaseRequestCallBack() {
                    @Override
                    protected void onResponseSucceed(ApiResponse<JsonObject> data) {
                        // Unlike in the add flow, the dialog stays up here and is dismissed by the
                        // second request's callbacks. A missing sign field throws from this
                        // handler, which has no try/catch.
                        String sign = data.getRes().get("sign").getAsString();
                        modify(mDeviceID, contactId, nickname, phone, sign);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        super.onFailure(error, msg);
                        try {
                            mIContactManagerView.dismissDialog();
                            mIContactManagerView.modifyContactInfoFailure();
                            ToastUtil.shortToast(R.string.save_failed);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onResponseError(ApiResponse<JsonObject> data) {
                        super.onResponseError(data);
                        try {
                            mIContactManagerView.dismissDialog();
                            mIContactManagerView.modifyContactInfoFailure();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                mIContactManagerView.dismissDialog();
                mIContactManagerView.modifyContactInfoFailure();
            }
        } else {
            // With no new avatar the sign is empty, so headImage is not sent and
            // modifyContactInfoSucceed later receives the empty string.
            mIContactManagerView.showLoadingDialog();
            modify(mDeviceID, contactId, nickname, phone, "");
        }

    }

    /**
     * Sends Contact.modify with every field. sign is captured by the success handler, which hands
     * the view either the new image sign or the empty string when the avatar was not changed.
     */
    public void modify(String deviceID, String contactId, String nickname, String phone, final String sign) {

        ParamBuild paramBuild = PosterUtil.getParamBuild()
                .add("cmd", "Contact.modify")
                .add("ownerUserId", UserManager.getUserId())
                .add("deviceId", deviceID)
                .add("contactId", contactId)
                .add("nickname", nickname)
                .add("phone", phone);

        if (!TextUtils.isEmpty(sign)) {
            paramBuild.add("headImage", sign);
        }


        BaseApi.requestApi(paramBuild, new BaseApiListener<JSONObject>() {

            @Override
            public void onError(ApiRequest<JSONObject> request, String error) {
                super.onError(request, error);
                try {
                    mIContactManagerView.dismissDialog();
                    mIContactManagerView.modifyContactInfoFailure();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseSuccess(ApiRequest<JSONObject> request, ApiResponse<JSONObject> data) {
                super.onResponseSuccess(request, data);
                try {
                    // Here the view is updated before the dialog is dismissed, so an exception
                    // from modifyContactInfoSucceed skips the dismissal.
                    mIContactManagerView.modifyContactInfoSucceed(sign);
                    mIContactManagerView.dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseError(ApiRequest<JSONObject> request, ApiResponse<JSONObject> data) {
                super.onResponseError(request, data);
                try {
                    mIContactManagerView.dismissDialog();
                    mIContactManagerView.modifyContactInfoFailure();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public Type getApiResponseType() {
                return super.getApiResponseType();
            }
        });

    }

    /**
     * Sends the display order of watchContacts by mapping each contact id to an object whose order
     * is 100 minus its index, so earlier positions get higher numbers. For three contacts a, b and
     * c, the orders are a 100, b 99 and c 98; entries past index 100 get negative values. A null
     * list sends nothing and shows no dialog, while an empty list still sends an empty JSON
     * object.
     */
    public  void updateContact(String deviceId, final List<WatchContact> watchContacts) {

        JSONObject settingJson = null;
        if (watchContacts != null) {

            settingJson = new JSONObject();
            for (int i = 0; i < watchContacts.size(); i ++) {
                JSONObject orderJson = new JSONObject();
                try {
                    orderJson.put("order", 100 - i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // JSONObject.put replaces an existing key, so if two contacts share an id, the
                    // later one's order is the one sent.
                    settingJson.put(watchContacts.get(i).id, orderJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (settingJson != null) {
            ParamBuild paramBuild = PosterUtil.getParamBuild()
                    .add("cmd", "Contact.updateContact")
                    .add("ownerUserId", UserManager.getUserId())
                    .add("deviceId", deviceId)
                    .add("settingJson", settingJson.toString());
            mIContactManagerView.showLoadingDialog();
            BaseApi.requestApi(paramBuild, new BaseApiListener<JsonObject>() {
                @Override
                public void onError(ApiRequest<JsonObject> request, String error) {
                    super.onError(request, error);
                    try {
                        mIContactManagerView.dismissDialog();
                        mIContactManagerView.updateContactFailure();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponseSuccess(ApiRequest<JsonObject> request, ApiResponse<JsonObject> data) {
                    super.onResponseSuccess(request, data);
                    try {
                        mIContactManagerView.dismissDialog();
                        // On success the view receives the same list object that was passed in.
                        mIContactManagerView.updateContactSucceed(watchContacts);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponseError(ApiRequest<JsonObject> request, ApiResponse<JsonObject> data) {
                    super.onResponseError(request, data);
                    try {
                        mIContactManagerView.dismissDialog();
                        mIContactManagerView.updateContactFailure();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public Type getApiResponseType() {
                    return super.getApiResponseType();
                }
            });

        }

    }

}
