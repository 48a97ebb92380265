/*
 * Callbacks for a watch settings screen. It is shown the device config, power times and step data,
 * a QR bitmap and watch info. It gets success or failure for deleting the device, step, add-friend
 * and refuse-to-call toggles, power times, alert volume and avatar changes. The toggle results
 * carry a boolean, and the avatar results carry the bitmap. It can also show a finishable dialog
 * or dismiss one.
 */
package cn.lorlemex.watch.ui.view;

import android.graphics.Bitmap;

import cn.lorlemex.watch.model.DeviceConfig;
import cn.lorlemex.watch.model.Powertime;
import cn.lorlemex.watch.model.Step;

public interface IWatchSettingView {

    /**
     * All three kinds of settings data arrive together in one call, not as separate updates.
     */
    void showDeviceConfig(DeviceConfig config, Powertime powertime, Step step);

    void deleteSuccess();

    void deleteError();

    void showQRBitmap(Bitmap bitmap);

    /**
     * @param isEnable 按钮是否选中
     */
    void setStepFunctionSuccess(boolean isEnable);

    /**
     * @param isEnable 按钮是否选中
     */
    void setStepFunctionError(boolean isEnable);

    void showWatchInfo();

    /**
     * @param powertime 修改的新的开关机时间
     */
    void setPowertimeSuccess(Powertime powertime);

    void setPowertimeError(Powertime oldPowertime);

    void setWatchAlertVolumeSucceed(DeviceConfig oldConfig, DeviceConfig newConfig);

    void setWatchAlertVolumeFailure();

    void setAddFriendFunctionSucceed(boolean isEnable);

    void setAddFriendFunctionFailure(boolean isEnable);

    void setCompatRefuseToCallSucceed(boolean isEnable);

    void setCompatRefuseToCallFailure(boolean isEnable);

    void modifyAvatarSuccess(Bitmap avatar);

    void modifyAvatarFailure(Bitmap avatar);

    void showFinishableDialog();

    void dismissDialog();
}
