/*
 * Pairs a device id with a message string. Both are set once in the constructor and are exposed
 * only through getters.
 */
package cn.lorlemex.watch.event;

/**
 * 设备消息事件
 */
public class MessageEvent {
    private String mDeviceId;
    private String mMessage;

    public MessageEvent(String deviceId, String message) {
        mDeviceId = deviceId;
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getDeviceId() {
        return mDeviceId;
    }
}
