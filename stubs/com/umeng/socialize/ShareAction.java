// Stand-in for the Umeng share SDK's ShareAction (com.umeng.socialize). The share platforms
// (WeChat, QQ, Weibo...) are outside services that are not rebuilt here: share() checks that a
// platform and content were given, logs what it would send and reports the outcome through the
// UMShareListener.
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity mActivity;
    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;
    private String mText;
    private String mTargetUrl;
    private String mTitle;
    private UMImage mMedia;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        mTargetUrl = url;
        return this;
    }

    public ShareAction withTitle(String title) {
        mTitle = title;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        mMedia = image;
        return this;
    }

    public void share() {
        if (mListener == null) {
            return;
        }
        if (mActivity == null || mPlatform == null) {
            mListener.onError(mPlatform, new IllegalStateException("no activity or platform"));
        } else if (mText == null && mTitle == null && mTargetUrl == null && mMedia == null) {
            mListener.onError(mPlatform, new IllegalStateException("nothing to share"));
        } else {
            Log.i("ShareAction", mPlatform + ": " + mTitle + " | " + mText + " | " + mTargetUrl);
            mListener.onResult(mPlatform);
        }
    }
}
