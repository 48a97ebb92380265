/*
 * Connects ContactManagerActivity's views to its fields. bind looks up each required view by id in
 * the source, casts it to the field's type and assigns it; unbind sets the same six fields back to
 * null. The confirm and delete views also get a debouncing click listener that passes the clicked
 * view to the activity's onClick, which tells the two apart by id. bind must run before any of
 * these fields are read, and after unbind every one of them is null.
 */
package cn.lorlemex.watch.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.watch.R;

public class ContactManagerActivity$$ViewBinder<T extends ContactManagerActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the given description when the id is not in the source, so
        // each of these ids must exist in the activity's layout.
        view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewpager'");
        target.mViewpager = finder.castView(view, R.id.viewpager, "field 'mViewpager'");
        view = finder.findRequiredView(source, R.id.tv_nickname, "field 'mEtNickname'");
        target.mEtNickname = finder.castView(view, R.id.tv_nickname, "field 'mEtNickname'");
        view = finder.findRequiredView(source, R.id.et_phone, "field 'mEtPhone'");
        target.mEtPhone = finder.castView(view, R.id.et_phone, "field 'mEtPhone'");
        view = finder.findRequiredView(source, R.id.tv_confirm, "field 'mTvConfirm' and method 'onClick'");
        target.mTvConfirm = finder.castView(view, R.id.tv_confirm, "field 'mTvConfirm'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_delete_contact, "field 'mTvDeleteContact' and method 'onClick'");
        target.mTvDeleteContact = finder.castView(view, R.id.tv_delete_contact, "field 'mTvDeleteContact'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_add_contact_hint, "field 'mTvAddContactHint'");
        target.mTvAddContactHint = finder.castView(view, R.id.tv_add_contact_hint, "field 'mTvAddContactHint'");
    }

    @Override
    public void unbind(T target) {
        target.mViewpager = null;
        target.mEtNickname = null;
        target.mEtPhone = null;
        target.mTvConfirm = null;
        target.mTvDeleteContact = null;
        target.mTvAddContactHint = null;
    }
}
