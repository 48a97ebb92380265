/*
 * Lets the user replace the SIM number of the currently selected watch. onCreate takes the device
 * from DeviceManager.curDevice and attaches a number listener to the input. onClick validates the
 * entry, shows a dialog and sends a Device.setPhone request with the owner id, device id and new
 * number. The listener closes the dialog on either kind of failure. On success it writes the
 * number into the device object, shows a toast and finishes the screen.
 */
package cn.lorlemex.watch.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lorlemex.netapi.ApiRequest;
import cn.lorlemex.netapi.ApiResponse;
import cn.lorlemex.netapi.BaseApi;
import cn.lorlemex.netapi.ParamBuild;
import cn.lorlemex.netapi.listener.BaseApiListener;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.UserManager;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.listener.NumberTextChangedListener;
import cn.lorlemex.watch.model.Device;
import cn.lorlemex.watch.ui.base.BaseNavTitleActivity;
import cn.lorlemex.watch.util.PosterUtil;
import cn.lorlemex.watch.util.ResUtil;
import cn.lorlemex.watch.util.StringUtil;
import cn.lorlemex.watch.util.ToastUtil;

import com.google.gson.JsonObject;

public class ModifySIMCardActivity extends BaseNavTitleActivity {

    @Bind(R.id.et_sim)
    EditText mEtSim;
    @Bind(R.id.tv_confirm)
    TextView mTvConfirm;

    private Device mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_sim_card);
        mBaseRootView.setBackgroundColor(Color.parseColor("#EFEFEF"));
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.replace_sim_card_title));
        // Binding must come after setContentView so the ids can be found, and the text listener
        // below needs mEtSim to be set here.
        ButterKnife.bind(this);

        // The device reference is read once, so this screen keeps the object curDevice pointed to
        // at creation, and that same object is updated on success.
        mDevice = DeviceManager.curDevice;
        mEtSim.addTextChangedListener(new NumberTextChangedListener(mEtSim){
        });
    }

    @OnClick(R.id.tv_confirm)
    public void onClick(View v) {
        // Checks run in order and stop at the first failure: no device, empty text, non-numeric
        // text, then fewer than 11 characters. For example, "1380013800" (10 digits) passes the
        // number check and is rejected for length.
        if (mDevice == null) {
            ToastUtil.shortToast(ResUtil.getString(R.string.please_select_device));
            return;
        } else if (TextUtils.isEmpty(mEtSim.getText())) {
            ToastUtil.shortToast(ResUtil.getString(R.string.please_input_new_watch_sim));
            return;
        } else if (!StringUtil.isNumber(mEtSim.getText().toString())) {
            ToastUtil.shortToast(R.string.input_sim_card_format_error);
            return;
        } else if (mEtSim.getText().length() < 11) {
            ToastUtil.shortToast(R.string.input_sim_card_size_error1);
            return;
        }

        showFinishableDialog();

        // The number is captured as a final local so the success callback stores exactly what was
        // sent, even if the field is edited while the request is pending.
        final String phone = mEtSim.getText().toString();
        ParamBuild paramBuild = PosterUtil.getParamBuild()
                .add("cmd", "Device.setPhone")
                .add("ownerUserId", UserManager.getUserId())
                .add("deviceId", mDevice.deviceId)
                .add("phone", phone);
        BaseApi.requestApi(paramBuild, new BaseApiListener<JsonObject>() {
            @Override
            public void onError(ApiRequest<JsonObject> request, String errMsg) {
                super.onError(request, errMsg);
                dismissDialog();
            }

            @Override
            public void onResponseError(ApiRequest<JsonObject> request, ApiResponse<JsonObject> responseData) {
                super.onResponseError(request, responseData);
                dismissDialog();
            }

            @Override
            public void onResponseSuccess(ApiRequest<JsonObject> request, ApiResponse<JsonObject> responseData) {
                super.onResponseSuccess(request, responseData);
                // Because mDevice is the object curDevice referred to when the screen opened, this
                // assignment changes the phone on that shared device, not on a copy.
                if (mDevice != null) {
                    mDevice.mDevicePhone = phone;
                }
                ToastUtil.shortToast(ResUtil.getString(R.string.modify_succeed));
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding after super.onDestroy nulls both view fields, so callbacks arriving later must
        // not touch them.
        ButterKnife.unbind(this);
    }
}
