/*
 * Has no fields, so an instance conveys nothing beyond its own class.
 */
package cn.lorlemex.watch.event;

/**
 * 获取到设备列表
 */
public class DeviceObtainedEvent {

    public DeviceObtainedEvent() {
    }
}
