/*
 * Has no fields; receivers learn nothing beyond the class of the instance itself.
 */
package cn.lorlemex.watch.event;

/**
 * 获取设备信息失败
 */
public class DeviceObtainedFailedEvent {
    public DeviceObtainedFailedEvent() {
    }
}
