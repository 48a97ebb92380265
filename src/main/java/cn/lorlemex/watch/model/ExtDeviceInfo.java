/*
 * Holds extra per-device fields; Device.parseData copies phone, status and firmware from it into
 * the device with the same id.
 */
package cn.lorlemex.watch.model;

/**
 * 设备扩展信息
 */
public class ExtDeviceInfo {
    public String deviceId;
    public String ownerUserId;
    public String status;
    public String phone;
    public String token;
    public String time;
    public String firmware;
}
