/*
 * Binds the R.id.map_view view into the activity's mMapView field when ButterKnife binds it,
 * failing if the layout lacks that view, and clears the field again on unbind.
 */
package cn.lorlemex.watch.map;

import android.view.View;

import butterknife.ButterKnife;

import cn.lorlemex.watch.R;

public class BaseMapActivity$$ViewBinder<T extends BaseMapActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.map_view, "field 'mMapView'");
    target.mMapView = finder.castView(view, R.id.map_view, "field 'mMapView'");
  }

  @Override public void unbind(T target) {
    target.mMapView = null;
  }
}
