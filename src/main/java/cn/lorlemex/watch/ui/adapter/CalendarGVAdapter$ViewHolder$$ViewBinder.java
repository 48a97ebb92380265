/*
 * Fills the four view fields of a CalendarGVAdapter.ViewHolder from a row view. bind looks up each
 * required id and casts it to the field's type, and the field description is passed for use in the
 * lookup's error. unbind sets the same four fields back to null.
 */
package cn.lorlemex.watch.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lorlemex.watch.R;

public class CalendarGVAdapter$ViewHolder$$ViewBinder<T extends CalendarGVAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_bg, "field 'mIVBg'");
    target.mIVBg = finder.castView(view, R.id.iv_bg, "field 'mIVBg'");
    view = finder.findRequiredView(source, R.id.tv_day, "field 'mTVDay'");
    target.mTVDay = finder.castView(view, R.id.tv_day, "field 'mTVDay'");
    view = finder.findRequiredView(source, R.id.iv_indicator_dot, "field 'mIVIndicatorDot'");
    target.mIVIndicatorDot = finder.castView(view, R.id.iv_indicator_dot, "field 'mIVIndicatorDot'");
    view = finder.findRequiredView(source, R.id.tv_indicator_date_parent, "field 'mTVIndicatorDateParent'");
    target.mTVIndicatorDateParent = finder.castView(view, R.id.tv_indicator_date_parent, "field 'mTVIndicatorDateParent'");
  }

  @Override public void unbind(T target) {
    target.mIVBg = null;
    target.mTVDay = null;
    target.mIVIndicatorDot = null;
    target.mTVIndicatorDateParent = null;
  }
}
