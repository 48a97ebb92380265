/*
 * Connects the register screen's layout views to the fields of a RegisterActivity. bind looks up
 * each of nine view ids in the source, casts the view to the field's declared type and stores it
 * on the target. unbind sets the same nine fields back to null. bind must run after the layout has
 * been set, because every lookup is required, and unbind lets the activity drop its view
 * references when it is destroyed.
 */
package cn.lorlemex.watch.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import cn.lorlemex.watch.R;

public class RegisterActivity$$ViewBinder<T extends cn.lorlemex.watch.ui.activity.RegisterActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, naming the field in the given description, when the id is missing
    // from the source, so a layout without any one of these views fails at bind time instead of
    // leaving a null field.
    view = finder.findRequiredView(source, R.id.iv_cartoon, "field 'mIvCartoon'");
    target.mIvCartoon = finder.castView(view, R.id.iv_cartoon, "field 'mIvCartoon'");
    view = finder.findRequiredView(source, R.id.bubble_tip, "field 'mBubbleTip'");
    target.mBubbleTip = finder.castView(view, R.id.bubble_tip, "field 'mBubbleTip'");
    view = finder.findRequiredView(source, R.id.et_phone, "field 'mEtPhone'");
    target.mEtPhone = finder.castView(view, R.id.et_phone, "field 'mEtPhone'");
    view = finder.findRequiredView(source, R.id.et_sms_code, "field 'mEtSmsCode'");
    target.mEtSmsCode = finder.castView(view, R.id.et_sms_code, "field 'mEtSmsCode'");
    view = finder.findRequiredView(source, R.id.tv_get_sms_code, "field 'mTvGetSmsCode'");
    target.mTvGetSmsCode = finder.castView(view, R.id.tv_get_sms_code, "field 'mTvGetSmsCode'");
    view = finder.findRequiredView(source, R.id.ll_sms_code, "field 'mLlSmsCode'");
    target.mLlSmsCode = finder.castView(view, R.id.ll_sms_code, "field 'mLlSmsCode'");
    view = finder.findRequiredView(source, R.id.et_password, "field 'mEtPassword'");
    target.mEtPassword = finder.castView(view, R.id.et_password, "field 'mEtPassword'");
    view = finder.findRequiredView(source, R.id.tv_login, "field 'mTvLogin'");
    target.mTvLogin = finder.castView(view, R.id.tv_login, "field 'mTvLogin'");
    view = finder.findRequiredView(source, R.id.tv_extra_enter, "field 'mTvExtraEnter'");
    target.mTvExtraEnter = finder.castView(view, R.id.tv_extra_enter, "field 'mTvExtraEnter'");
  }

  @Override
  public void unbind(T target) {
    target.mIvCartoon = null;
    target.mBubbleTip = null;
    target.mEtPhone = null;
    target.mEtSmsCode = null;
    target.mTvGetSmsCode = null;
    target.mLlSmsCode = null;
    target.mEtPassword = null;
    target.mTvLogin = null;
    target.mTvExtraEnter = null;
  }
}
