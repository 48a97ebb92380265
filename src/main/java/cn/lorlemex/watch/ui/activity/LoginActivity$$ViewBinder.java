/*
 * Copies views from the inflated login layout into LoginActivity's fields and later clears them.
 * bind looks up each of seven views by resource id through the Finder, casts it to the field's
 * declared type and assigns it; unbind sets the same seven fields back to null.
 */
package cn.lorlemex.watch.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.ui.widget.ExtEditText;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, so a layout missing any of these ids fails binding with the
   * quoted field description instead of leaving the field null; castView then assigns the view to
   * the field's type, e.g. et_password becomes an ExtEditText.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bubble_tip, "field 'mBubbleTip'");
    target.mBubbleTip = finder.castView(view, R.id.bubble_tip, "field 'mBubbleTip'");
    view = finder.findRequiredView(source, R.id.et_phone, "field 'mEtPhone'");
    target.mEtPhone = finder.castView(view, R.id.et_phone, "field 'mEtPhone'");
    view = finder.findRequiredView(source, R.id.et_password, "field 'mEtPassword'");
    target.mEtPassword = finder.castView(view, R.id.et_password, "field 'mEtPassword'");
    view = finder.findRequiredView(source, R.id.tv_login, "field 'mTvLogin'");
    target.mTvLogin = finder.castView(view, R.id.tv_login, "field 'mTvLogin'");
    view = finder.findRequiredView(source, R.id.tv_register, "field 'mTvRegister'");
    target.mTvRegister = finder.castView(view, R.id.tv_register, "field 'mTvRegister'");
    view = finder.findRequiredView(source, R.id.tv_extra_enter, "field 'mTvExtraEnter'");
    target.mTvExtraEnter = finder.castView(view, R.id.tv_extra_enter, "field 'mTvExtraEnter'");
    view = finder.findRequiredView(source, R.id.iv_cartoon, "field 'mIvCartoon'");
    target.mIvCartoon = finder.castView(view, R.id.iv_cartoon, "field 'mIvCartoon'");
  }

  /**
   * Clears exactly the fields bind set, so later code that touches them sees null.
   */
  @Override public void unbind(T target) {
    target.mBubbleTip = null;
    target.mEtPhone = null;
    target.mEtPassword = null;
    target.mTvLogin = null;
    target.mTvRegister = null;
    target.mTvExtraEnter = null;
    target.mIvCartoon = null;
  }
}
