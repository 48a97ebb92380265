/*
 * Lets the user rename the currently selected device. The edit field shows the current nickname as
 * a hint, and a text watcher enables the title bar's finish button only for a non-empty name that
 * differs from the current one. Tapping finish sends a modifyDeviceInfo request. On success the
 * screen updates the in-memory device, stores it through DeviceManager, posts a
 * ModifyDevNicknameEvent, and closes. On a failed request the screen stays open.
 */
package cn.lorlemex.watch.ui.activity;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lorlemex.netapi.ApiRequest;
import cn.lorlemex.netapi.ApiResponse;
import cn.lorlemex.netapi.ParamBuild;
import cn.lorlemex.netapi.listener.BaseApiListener;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.UserManager;
import cn.lorlemex.watch.event.ModifyDevNicknameEvent;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.listener.BaseTextChangedListener;
import cn.lorlemex.watch.model.Device;
import cn.lorlemex.watch.ui.base.BaseNavTitleActivity;
import cn.lorlemex.watch.util.PosterUtil;
import cn.lorlemex.watch.util.ResUtil;
import cn.lorlemex.watch.util.ToastUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 修改昵称
 */
public class ModifyNicknameActivity extends BaseNavTitleActivity {

    /**
     * The layout ID is tv_nickname even though the view is an EditText, and the generated binder
     * uses that same ID.
     */
    @Bind(R.id.tv_nickname)
    EditText mEtNickname;
    /**
     * Set from DeviceManager.curDevice in onCreate after the watcher is attached. The watcher and
     * click handler read it each time they run, so they see the assigned value.
     */
    private Device mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_modify_nickname);
        ButterKnife.bind(this);
        initTitleView();
        // The base listener is built with 10 and the field, and its afterTextChanged runs first
        // through super before the finish button state is decided.
        mEtNickname.addTextChangedListener(new BaseTextChangedListener(10, mEtNickname) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // With a known nickname, finish is enabled only if the text is non-empty and
                // differs from it. Example: with "Tom", the text "Tom" or "" disables it, and
                // "Tomy" enables it. With no device or no nickname, only emptiness is checked.
                if (mDevice != null
                        && mDevice.deviceNickname != null) {
                    if (!mDevice.deviceNickname.equals(mEtNickname.getText().toString())
                            && !TextUtils.isEmpty(mEtNickname.getText().toString())) {
                        mTitleLayout.getRightButton().setTextColor(Color.WHITE);
                        mTitleLayout.getRightArea().setEnabled(true);
                    } else {
                        mTitleLayout.getRightArea().setEnabled(false);
                        // #66FFFFFF is white with alpha 0x66 (102 of 255), the dimmed look paired
                        // with the disabled state.
                        mTitleLayout.getRightButton().setTextColor(Color.parseColor("#66FFFFFF"));
                    }
                } else {
                    if (TextUtils.isEmpty(mEtNickname.getText().toString())) {
                        mTitleLayout.getRightArea().setEnabled(false);
                        mTitleLayout.getRightButton().setTextColor(Color.parseColor("#66FFFFFF"));

                    }else {
                        mTitleLayout.getRightButton().setTextColor(Color.WHITE);
                        mTitleLayout.getRightArea().setEnabled(true);
                    }
                }
            }
        });
        ValueAnimator.ofFloat(1f, 2f);

        mDevice = DeviceManager.curDevice;
        if (mDevice != null) {
            // Setting the hint rather than the text leaves the field empty at start, so finish
            // stays disabled until the user types.
            if (!TextUtils.isEmpty(mDevice.deviceNickname)) {
                mEtNickname.setHint(mDevice.deviceNickname);
            }
        }
    }

    private void initTitleView() {
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.modified_nickname));
        // 完成
        mTitleLayout.setRightTxtBtn(ResUtil.getString(R.string.finish));
        // The button starts dimmed and disabled, and only the text watcher changes that state.
        mTitleLayout.getRightButton().setTextColor(Color.parseColor("#66FFFFFF"));
        mTitleLayout.getRightArea().setEnabled(false);
        mTitleLayout.setRightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click handler checks the device again, because mDevice can be null when no
                // device is selected.
                if (mDevice == null) {
                    ToastUtil.shortToast(R.string.please_select_device);
                    return;
                }
                final String nickname = mEtNickname.getText().toString();
                // This empty check repeats the watcher's rule, in case the click arrives while the
                // text is empty.
                if (TextUtils.isEmpty(nickname)) {
                    ToastUtil.shortToast(R.string.nickname_cannot_be_empty);
                } else {
                    ParamBuild paramBuild = PosterUtil.getParamBuild()
                            .add("cmd", "Contact.modifyDeviceInfo")
                            .add("ownerUserId", UserManager.getUserId())
                            .add("deviceId", mDevice.deviceId)
                            .add("deviceNickname", nickname);
                    requestApi(paramBuild, new BaseApiListener<JSONObject>() {
                        @Override
                        public void onError(ApiRequest<JSONObject> request, String errMsg) {
                            super.onError(request, errMsg);
                        }

                        @Override
                        public void onResponseSuccess(ApiRequest<JSONObject> request, ApiResponse<JSONObject> data) {
                            // The local device object, the stored copy and listeners are updated
                            // only after the server accepts the change, then the screen closes.
                            super.onResponseSuccess(request, data);
                            ToastUtil.shortToast(R.string.modify_succeed);
                            if (mDevice != null) {
                                mDevice.deviceNickname = nickname;
                            }
                            DeviceManager.updateDevice(mDevice);
                            // The event carries both the device and the new nickname, so
                            // subscribers do not have to reload the device.
                            EventBus.getDefault().post(new ModifyDevNicknameEvent(mDevice, nickname));
                            finish();
                        }

                        // Only the base class handles server and transport errors. The screen
                        // stays open with the typed name so the user can tap finish again.
                        @Override
                        public void onResponseError(ApiRequest<JSONObject> request, ApiResponse<JSONObject> data) {
                            super.onResponseError(request, data);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears mEtNickname through the generated binder after the activity is destroyed.
        ButterKnife.unbind(this);
    }
}
