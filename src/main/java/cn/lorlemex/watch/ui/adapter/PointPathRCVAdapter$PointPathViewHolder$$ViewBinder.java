/*
 * Binds the three TextViews of a PointPathRCVAdapter row holder by id through ButterKnife's
 * Finder, and clears them on unbind.
 */
package cn.lorlemex.watch.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lorlemex.watch.R;

public class PointPathRCVAdapter$PointPathViewHolder$$ViewBinder<T extends PointPathRCVAdapter.PointPathViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name when the id is absent from the row layout,
    // so removing any of these ids from the layout breaks binding.
    view = finder.findRequiredView(source, R.id.tv_number, "field 'mTVNumber'");
    target.mTVNumber = finder.castView(view, R.id.tv_number, "field 'mTVNumber'");
    view = finder.findRequiredView(source, R.id.tv_position, "field 'mTVPosition'");
    target.mTVPosition = finder.castView(view, R.id.tv_position, "field 'mTVPosition'");
    view = finder.findRequiredView(source, R.id.tv_stay_time, "field 'mTVStayTime'");
    target.mTVStayTime = finder.castView(view, R.id.tv_stay_time, "field 'mTVStayTime'");
  }

  @Override public void unbind(T target) {
    // Nulling the fields lets the holder drop its view references once it is unbound.
    target.mTVNumber = null;
    target.mTVPosition = null;
    target.mTVStayTime = null;
  }
}
