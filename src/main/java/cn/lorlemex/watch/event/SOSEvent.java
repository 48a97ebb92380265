/*
 * Carries the id of the watch that raised an SOS; it is set once and only read afterwards.
 */
package cn.lorlemex.watch.event;

/**
 * 手表SOS推送事件, posted on EventBusHelper.getSosEventBus()
 */
public class SOSEvent {
    private String mDeviceId;

    public SOSEvent(String deviceId) {
        mDeviceId = deviceId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }
}
