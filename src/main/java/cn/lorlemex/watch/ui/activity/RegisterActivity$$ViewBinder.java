package cn.lorlemex.watch.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.ui.widget.ExtEditText;

public class RegisterActivity$$ViewBinder<T extends cn.lorlemex.watch.ui.activity.RegisterActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.iv_cartoon, "field 'mIvCartoon'");
    target.mIvCartoon = (ImageView) finder.castView(view, R.id.iv_cartoon, "field 'mIvCartoon'");
    view = (View) finder.findRequiredView(source, R.id.bubble_tip, "field 'mBubbleTip'");
    target.mBubbleTip = (ImageView) finder.castView(view, R.id.bubble_tip, "field 'mBubbleTip'");
    view = (View) finder.findRequiredView(source, R.id.et_phone, "field 'mEtPhone'");
    target.mEtPhone = (EditText) finder.castView(view, R.id.et_phone, "field 'mEtPhone'");
    view = (View) finder.findRequiredView(source, R.id.et_sms_code, "field 'mEtSmsCode'");
    target.mEtSmsCode = (EditText) finder.castView(view, R.id.et_sms_code, "field 'mEtSmsCode'");
    view = (View) finder.findRequiredView(source, R.id.tv_get_sms_code, "field 'mTvGetSmsCode'");
    target.mTvGetSmsCode = (TextView) finder.castView(view, R.id.tv_get_sms_code, "field 'mTvGetSmsCode'");
    view = (View) finder.findRequiredView(source, R.id.ll_sms_code, "field 'mLlSmsCode'");
    target.mLlSmsCode = (LinearLayout) finder.castView(view, R.id.ll_sms_code, "field 'mLlSmsCode'");
    view = (View) finder.findRequiredView(source, R.id.et_password, "field 'mEtPassword'");
    target.mEtPassword = (ExtEditText) finder.castView(view, R.id.et_password, "field 'mEtPassword'");
    view = (View) finder.findRequiredView(source, R.id.tv_login, "field 'mTvLogin'");
    target.mTvLogin = (TextView) finder.castView(view, R.id.tv_login, "field 'mTvLogin'");
    view = (View) finder.findRequiredView(source, R.id.tv_extra_enter, "field 'mTvExtraEnter'");
    target.mTvExtraEnter = (TextView) finder.castView(view, R.id.tv_extra_enter, "field 'mTvExtraEnter'");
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
