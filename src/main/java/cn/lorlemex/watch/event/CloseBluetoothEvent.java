package cn.lorlemex.watch.event;

/**
 * 是否关闭蓝牙
 */
public class CloseBluetoothEvent {
    public boolean is_close;

    /**
     * The argument named connect is stored in is_close unchanged.
     */
    public CloseBluetoothEvent(boolean connect) {
        this.is_close = connect;
    }
}
