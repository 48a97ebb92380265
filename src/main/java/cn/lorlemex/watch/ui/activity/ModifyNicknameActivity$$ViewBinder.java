/*
 * Binds the nickname EditText, whose layout ID is tv_nickname, to the mEtNickname field, and
 * clears that field on unbind.
 */
package cn.lorlemex.watch.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import cn.lorlemex.watch.R;

public class ModifyNicknameActivity$$ViewBinder<T extends ModifyNicknameActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_nickname, "field 'mEtNickname'");
    // castView casts the found view to the field's declared type, EditText.
    target.mEtNickname = finder.castView(view, R.id.tv_nickname, "field 'mEtNickname'");
  }

  @Override public void unbind(T target) {
    target.mEtNickname = null;
  }
}
