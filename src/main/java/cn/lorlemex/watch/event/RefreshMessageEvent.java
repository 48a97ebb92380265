/*
 * Holds a device id in a public field, which receivers can read or reassign directly.
 */
package cn.lorlemex.watch.event;

/**
 * 刷新消息事件
 */
public class RefreshMessageEvent {
    public String deviceId;

    public RefreshMessageEvent(String deviceId) {
        this.deviceId = deviceId;
    }
}
