/*
 * Connects the view with id map_view from the given source to the fragment's mMapView field,
 * failing if that view is absent, and sets the field back to null on unbind.
 */
package cn.lorlemex.watch.map;

import android.view.View;

import butterknife.ButterKnife;

import cn.lorlemex.watch.R;

public class BaseMapFragment$$ViewBinder<T extends BaseMapFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.map_view, "field 'mMapView'");
    target.mMapView = finder.castView(view, R.id.map_view, "field 'mMapView'");
  }

  @Override public void unbind(T target) {
    target.mMapView = null;
  }
}
