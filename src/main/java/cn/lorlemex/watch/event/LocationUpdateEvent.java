/*
 * Carries one device id string, fixed by the constructor and read back through getDeviceID.
 */
package cn.lorlemex.watch.event;

/**
 * 更新设备的位置数据
 */
public class LocationUpdateEvent {
    private String mDeviceID;

    public String getDeviceID() {
        return mDeviceID;
    }

    public LocationUpdateEvent(String deviceID) {
        mDeviceID = deviceID;
    }
}
