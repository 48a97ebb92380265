package cn.lorlemex.watch.event;

/**
 * 是否关闭蓝牙
 */
public class CloseBluetoothEvent {
    public boolean is_close;

    /**
     * The argument is stored in is_close unchanged.
     */
    public CloseBluetoothEvent(boolean isClose) {
        this.is_close = isClose;
    }
}
