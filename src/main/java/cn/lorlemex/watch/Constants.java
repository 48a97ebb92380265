package cn.lorlemex.watch;

import android.bluetooth.BluetoothAdapter;

/**
 * Web page addresses, plus the shared state of the Bluetooth "follow" (随行) feature.
 */
public class Constants {

    // 常见问题、用户协议、分享落地页
    public static final String TROUBLE_SHOOTING_URL = "http://watch.vendor.example/jump.html?type=faq";
    public static final String EULA_URL = "http://watch.vendor.example/jump.html?type=eula";
    public static final String URL_SHARE = "http://watch.vendor.example/jump.html?type=share";

    /**
     * 0 none, 1 connecting, 2 connected, 3 disconnected, 4 connect failure (the BluethEvent codes).
     */
    public static int isBluethConnect = 0;
    // 随行是否打开
    public static boolean isSuixingOpen = false;
    public static boolean isKill = false;
    // 随行连接的手表蓝牙地址和名称
    public static String mAddress;
    public static String mName;
    public static BluetoothAdapter mBluethAdapter;
}
