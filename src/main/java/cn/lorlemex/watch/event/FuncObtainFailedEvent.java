/*
 * Holds one device id string, set once by the constructor and read back through getDeviceId.
 */
package cn.lorlemex.watch.event;

/**
 * 获取功能设置失败
 */
public class FuncObtainFailedEvent {
    private String deviceId;

    public FuncObtainFailedEvent(String deviceIDStr) {
        this.deviceId = deviceIDStr;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
