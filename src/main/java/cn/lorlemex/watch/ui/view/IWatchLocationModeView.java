/*
 * Location mode screen callbacks: loaded device config, update outcome, and showing or hiding a
 * loading view.
 */
package cn.lorlemex.watch.ui.view;

import cn.lorlemex.watch.model.DeviceConfig;

public interface IWatchLocationModeView {
    void getDataSuccess(DeviceConfig config);

    void getDataError();

    void updateSuccess();

    void updateError();

    void showLoadingView();

    void hindLoadingView();
}
