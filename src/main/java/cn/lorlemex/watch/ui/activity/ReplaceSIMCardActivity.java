/*
 * Shows the current device's SIM phone number on the replace-SIM-card screen. onCreate binds the
 * single text view, sets up the title, and then chooses the text from DeviceManager.curDevice. The
 * text is a fixed message when the device has no number, the formatted template with the number
 * coloured when it has one, and the template filled with two spaces when there is no current
 * device.
 */
package cn.lorlemex.watch.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.ui.base.BaseNavTitleActivity;
import cn.lorlemex.watch.util.ResUtil;

/**
 * 更换电话卡
 */
public class ReplaceSIMCardActivity extends BaseNavTitleActivity {
    @Bind(R.id.tv_current_phone)
    TextView mTvCurrentPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setUseDefaultPaddTop(false);
        super.setContentView(R.layout.activity_replace_sim_card);
        ButterKnife.bind(this);
        initTitleView();

        String showText;
        if (DeviceManager.curDevice != null) {
            if (TextUtils.isEmpty(DeviceManager.curDevice.mDevicePhone)) {
                mTvCurrentPhone.setText(ResUtil.getString(R.string.no_find_sim_card_number));
            } else {
                showText = String.format(ResUtil.getString(R.string.replace_sim_card_current_phone),
                        DeviceManager.curDevice.mDevicePhone);
                if (!TextUtils.isEmpty(DeviceManager.curDevice.mDevicePhone)) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(showText);
                    // The span covers the first place the number appears in the formatted text;
                    // for example, if the template puts an 11-digit number at index 10, the colour
                    // runs from 10 to 21.
                    int startIndex = showText.indexOf(DeviceManager.curDevice.mDevicePhone);
                    ForegroundColorSpan redSpan = new ForegroundColorSpan(ResUtil.getColor(R.color.color_F55066));
                    builder.setSpan(redSpan, startIndex, startIndex + DeviceManager.curDevice.mDevicePhone.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mTvCurrentPhone.setText(builder);
                } else {
                    mTvCurrentPhone.setText(showText);
                }
            }

        } else {
            showText = String.format(ResUtil.getString(R.string.replace_sim_card_current_phone),"  ");
            mTvCurrentPhone.setText(showText);
        }

    }

    private void initTitleView() {
        // Gives the root a light grey background and sets the title from a string resource.
        mBaseRootView.setBackgroundColor(Color.parseColor("#EFEFEF"));
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.replace_sim_card_title));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
