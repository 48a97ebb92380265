/*
 * User info screen callbacks: show the bound phone number, and report the modification result.
 */
package cn.lorlemex.watch.ui.view;

import cn.lorlemex.watch.model.Device;

public interface IPerfectYourInfoView {

    /**
     * @param phoneNumber 绑定手机号码
     */
    void showPhoneNumber(String phoneNumber);

    void modifySucceed(Device device);

    void modifyFailure();
}
