/*
 * Connects PerfectYourInfoActivity to its layout: bind looks up three views by resource ID in the
 * source, casts each to its field's type and stores it on the target, and unbind clears the same
 * three fields.
 */
package cn.lorlemex.watch.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import cn.lorlemex.watch.R;

public class PerfectYourInfoActivity$$ViewBinder<T extends cn.lorlemex.watch.ui.activity.PerfectYourInfoActivity> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws if the ID is absent from the source, and the quoted field name
        // goes into that error message.
        view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewpager'");
        target.mViewpager = finder.castView(view, R.id.viewpager, "field 'mViewpager'");
        view = finder.findRequiredView(source, R.id.tv_nickname, "field 'mEtNickname'");
        target.mEtNickname = finder.castView(view, R.id.tv_nickname, "field 'mEtNickname'");
        view = finder.findRequiredView(source, R.id.et_phone, "field 'mEtPhone'");
        target.mEtPhone = finder.castView(view, R.id.et_phone, "field 'mEtPhone'");
    }

    @Override
    public void unbind(T target) {
        target.mViewpager = null;
        target.mEtNickname = null;
        target.mEtPhone = null;
    }
}
