/*
 * Carries one device id string, set once by the constructor and exposed read-only through a
 * getter.
 */
package cn.lorlemex.watch.event;

/**
 * 刷新查看流量数据
 */
public class CostFlowEvent {
    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }

    public CostFlowEvent(String deviceId) {
        this.deviceId = deviceId;
    }
}
