package cn.lorlemex.watch.util;

import cn.lorlemex.watch.AppApplication;

import com.umeng.socialize.UMShareAPI;

/**
 * The Umeng share entry, which every activity hands its results to after a share.
 */
public class ShareUtil {

    public static UMShareAPI getShareAPI() {
        return UMShareAPI.get(AppApplication.getInstance());
    }
}
