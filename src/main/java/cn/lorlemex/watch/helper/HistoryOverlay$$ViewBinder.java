/*
 * Copies the three popup TextViews out of an inflated layout into a HistoryOverlay's
 * package-visible fields, and clears them again on unbind; HistoryOverlay reaches this binder
 * through ButterKnife.bind when it first inflates its popup.
 */
package cn.lorlemex.watch.helper;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lorlemex.watch.R;

public class HistoryOverlay$$ViewBinder<T extends HistoryOverlay> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is a required one, so a layout lacking any of the three ids fails here instead of
   * leaving a field null.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title_map_info, "field 'mTVTitle'");
    target.mTVTitle = finder.castView(view, R.id.tv_title_map_info, "field 'mTVTitle'");
    view = finder.findRequiredView(source, R.id.tv_details_location, "field 'mTVDetailsLocation'");
    target.mTVDetailsLocation = finder.castView(view, R.id.tv_details_location, "field 'mTVDetailsLocation'");
    view = finder.findRequiredView(source, R.id.tv_stay_time, "field 'mTVStayTime'");
    target.mTVStayTime = finder.castView(view, R.id.tv_stay_time, "field 'mTVStayTime'");
  }

  @Override public void unbind(T target) {
    target.mTVTitle = null;
    target.mTVDetailsLocation = null;
    target.mTVStayTime = null;
  }
}
