/*
 * Pairs a device id with a message string. Both are set once by the constructor and are readable
 * only through getters.
 */
package cn.lorlemex.watch.event;

/**
 * 新增通讯录事件
 */
public class NewContactEvent {
    private String mDeviceId;
    private String mMessage;

    public NewContactEvent(String deviceId, String message) {
        mMessage = message;
        mDeviceId = deviceId;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getDeviceId() {
        return mDeviceId;
    }
}
