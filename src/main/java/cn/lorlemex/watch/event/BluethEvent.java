/*
 * Carries one int status code in a public field, which any holder of the event can read or
 * overwrite.
 */
package cn.lorlemex.watch.event;

/**
 * 蓝牙连接的设备状态改变事件
 */
public class BluethEvent {
    /**
     * 设备连接状态码
     */
    public int isConnect;

    public BluethEvent(int isConnect) {
        this.isConnect = isConnect;
    }
}
