/*
 * Watch info screen callbacks: dismiss a dialog, or receive the added device.
 */
package cn.lorlemex.watch.ui.view;

import cn.lorlemex.watch.model.Device;

public interface IPerfectWatchInfoView {


    void dismissDialog();

    void addWatchSuccess(Device device);
}
