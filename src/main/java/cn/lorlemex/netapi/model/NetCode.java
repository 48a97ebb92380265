/*
 * Process-wide host settings: host() and cdnHost() read static fields that start at the defaults
 * and are switched by the two environment methods.
 */
package cn.lorlemex.netapi.model;

public class NetCode {
    public static String testIp;

    public static String DEFAULT_HOST = "http://watch.example";
    public static String DEFAULT_CDNHOST = "http://cdnwatch.example";

    public static boolean isTest = false;

    private static long lastCheckServerTime = 0;

    private static String mHost = DEFAULT_HOST;
    private static String mCDNHost = DEFAULT_CDNHOST;
    public static String mHeaderHost = null;
    public static String mTestCdnHost = null;

    public static String host() {
        return mHost;
    }

    public static String api() {
        // Reads host() on each call, so the result follows later environment switches.
        return host() + "/s/api";
    }

    public static String cdnHost() {
        return mCDNHost;
    }

    public static void openTestEnvironment(String host, String hostIp, String cdnHost, String cdnHostIp) {
        isTest = false;

        mHost = "http://" + host;

        mTestCdnHost = cdnHost;
    }

    public static void openOnlineEnvironment() {
        isTest = false;
        mHost = DEFAULT_HOST;
        mCDNHost = DEFAULT_CDNHOST;
    }

    public static final String cmd = "cmd";
}
