/*
 * Holds what a share action needs: the host Activity, title, content, link, image URL, a shareObj
 * string and a ShareBoardView.OnShareListener. The Activity is set only in the constructor. Every
 * setter returns this so calls chain, e.g. new ShareParams(activity).setTitle(t).setShareUrl(u).
 * Fields never set stay null, and nothing is checked before the getters hand values out.
 */
package cn.lorlemex.watch.model;

import android.app.Activity;

import cn.lorlemex.watch.ui.widget.ShareBoardView;

public class ShareParams {
    private Activity activity;
    private String title;
    private String content;
    private String shareUrl;
    private String imageUrl;
    private String shareObj;
    /**
     * getShareListener returns null until setShareListener is called.
     */
    private ShareBoardView.OnShareListener shareListener;

    public ShareParams(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getTitle() {
        return title;
    }

    public ShareParams setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getContent() {
        return content;
    }

    public ShareParams setContent(String content) {
        this.content = content;
        return this;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public ShareParams setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
        return this;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ShareParams setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public String getShareObj() {
        return shareObj;
    }

    public ShareParams setShareObj(String shareObj) {
        this.shareObj = shareObj;
        return this;
    }

    public ShareBoardView.OnShareListener getShareListener() {
        return shareListener;
    }

    public ShareParams setShareListener(ShareBoardView.OnShareListener shareListener) {
        this.shareListener = shareListener;
        return this;
    }
}
