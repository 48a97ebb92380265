/*
 * Has no fields, so the class alone is all that an instance carries.
 */
package cn.lorlemex.watch.event;

/**
 * 获取设备信息失败，网络连接错误
 */
public class DeviceObtainedNoNetEvent {

    public DeviceObtainedNoNetEvent() {
    }
}
