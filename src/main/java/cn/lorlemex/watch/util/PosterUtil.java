package cn.lorlemex.watch.util;

import android.text.TextUtils;

import cn.lorlemex.netapi.ParamBuild;
import cn.lorlemex.netapi.model.NetCode;
import cn.lorlemex.netapi.utils.AuthUtil;

/**
 * Builds the parameters of a watch-service call, its sign, and the CDN addresses of images.
 */
public class PosterUtil {

    public static ParamBuild getParamBuild() {
        return new ParamBuild();
    }

    public static String getPosterSign(String str, String key) {
        return AuthUtil.getPosterSign(str, key);
    }

    public static String genImageUrl(String sign) {
        return cdnBase() + "/image/" + sign;
    }

    /**
     * The image scaled to w x h px.
     */
    public static String genImageUrl(String sign, int w, int h) {
        return genImageUrl(sign) + "?w=" + w + "&h=" + h;
    }

    /**
     * The CDN host chosen in developer mode, or else the default one.
     */
    static String cdnBase() {
        return TextUtils.isEmpty(NetCode.mTestCdnHost) ? NetCode.cdnHost() : "http://" + NetCode.mTestCdnHost;
    }
}
