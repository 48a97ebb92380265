/*
 * Couples a Device with a nickname string. Both values start from the constructor and can later be
 * replaced through setters.
 */
package cn.lorlemex.watch.event;

import cn.lorlemex.watch.model.Device;

/**
 * 修改设备昵称
 */
public class ModifyDevNicknameEvent {
    /**
     * 设备
     */
    private Device mDevice;
    /**
     * 当前昵称
     */
    private String currentNickname;

    /**
     * The device accessors keep the field's m prefix in their names (getmDevice, setmDevice),
     * unlike getCurrentNickname, so callers must use these exact names.
     */
    public Device getmDevice() {
        return mDevice;
    }

    public void setmDevice(Device mDevice) {
        this.mDevice = mDevice;
    }

    /**
     * Neither argument is checked or copied; the event keeps the same Device reference that the
     * caller passed.
     */
    public ModifyDevNicknameEvent(Device device, String currentNickname) {
        this.mDevice = device;
        this.currentNickname = currentNickname;
    }

    public String getCurrentNickname() {
        return currentNickname;
    }

    public void setCurrentNickname(String currentNickname) {
        this.currentNickname = currentNickname;
    }
}
