/*
 * In bind, finds the required current-phone view in the source, casts it to the field's type and
 * stores it on the target; in unbind, clears that field back to null.
 */
package cn.lorlemex.watch.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import cn.lorlemex.watch.R;

public class ReplaceSIMCardActivity$$ViewBinder<T extends cn.lorlemex.watch.ui.activity.ReplaceSIMCardActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_current_phone, "field 'mTvCurrentPhone'");
    target.mTvCurrentPhone = finder.castView(view, R.id.tv_current_phone, "field 'mTvCurrentPhone'");
  }

  @Override
  public void unbind(T target) {
    target.mTvCurrentPhone = null;
  }
}
