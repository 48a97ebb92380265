/*
 * Process-wide state for the network code. It holds the Context, which initialize must set before
 * BaseApi is first loaded, and an optional TokenExpireListener that BaseRequestCallBack consults
 * on login-needed replies.
 */
package cn.lorlemex.netapi;

import android.content.Context;

public class NetApi {
    private static Context context;

    private static TokenExpireListener tokenExpireListener;

    public static void initialize(Context initContext) {
        context = initContext;
    }

    public static Context getContext() {
        // Throws instead of returning null, so a missing initialize call fails at first use.
        if (context == null) {
            throw new IllegalStateException("NetApi init error");
        }
        return context;
    }

    public static TokenExpireListener getTokenExpireListener() {
        return tokenExpireListener;
    }

    public static void setTokenExpireListener(TokenExpireListener tokenExpirelListener) {
        tokenExpireListener = tokenExpirelListener;
    }

    public interface TokenExpireListener {
        /**
         * token过期回调
         *
         * @return 返回true代表处理过,走正常流程；false标识未处理
         */
        boolean onExpired();
    }

}
