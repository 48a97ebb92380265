/*
 * Binds the two text views of the location screen onto its activity after the map base binder has
 * bound its own views, and clears them again on unbind.
 */
package cn.lorlemex.watch.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.map.BaseMapActivity$$ViewBinder;

public class WatchLocationActivity$$ViewBinder<T extends WatchLocationActivity> extends BaseMapActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // The superclass binding runs first, so the inherited map views are set before these fields;
    // findRequiredView throws when the layout lacks an id.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.tv_content, "field 'mTvContent'");
    target.mTvContent = finder.castView(view, R.id.tv_content, "field 'mTvContent'");
    view = finder.findRequiredView(source, R.id.tv_addr, "field 'mTvAddr'");
    target.mTvAddr = finder.castView(view, R.id.tv_addr, "field 'mTvAddr'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mTvContent = null;
    target.mTvAddr = null;
  }
}
