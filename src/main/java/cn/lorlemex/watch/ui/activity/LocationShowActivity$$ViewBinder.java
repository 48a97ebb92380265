/*
 * Binds the location screen's views and click handlers onto a LocationShowActivity, after the base
 * map binder has bound its own. bind looks up each required view in the source by id, casts it
 * into the target's package-visible field where one exists, and wraps each click handler in a
 * debouncing listener. unbind first lets the base binder clear its fields, then nulls the six
 * fields set here.
 */
package cn.lorlemex.watch.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.map.BaseMapActivity$$ViewBinder;

public class LocationShowActivity$$ViewBinder<T extends LocationShowActivity> extends BaseMapActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The base binder runs first so the map-related fields it owns are filled before this
    // subclass's fields.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.tv_brief_location, "field 'mTVBriefLocation'");
    target.mTVBriefLocation = finder.castView(view, R.id.tv_brief_location, "field 'mTVBriefLocation'");
    view = finder.findRequiredView(source, R.id.tv_details_location, "field 'mTVDetailsLocation'");
    target.mTVDetailsLocation = finder.castView(view, R.id.tv_details_location, "field 'mTVDetailsLocation'");
    // One lookup serves both the field and the click handler, and the description names both uses,
    // so a missing view is reported for both.
    view = finder.findRequiredView(source, R.id.iv_fix_phone_location, "field 'mIvPhoneLocate' and method 'fixPhoneLocation'");
    target.mIvPhoneLocate = finder.castView(view, R.id.iv_fix_phone_location, "field 'mIvPhoneLocate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.fixPhoneLocation();
      }
    });
    view = finder.findRequiredView(source, R.id.nav_area, "field 'mNavArea'");
    target.mNavArea = finder.castView(view, R.id.nav_area, "field 'mNavArea'");
    // android.R.id.content is the platform's content frame, so rootView is the container that
    // holds the inflated layout, not a view from the layout itself.
    view = finder.findRequiredView(source, android.R.id.content, "field 'rootView'");
    target.rootView = finder.castView(view, android.R.id.content, "field 'rootView'");
    view = finder.findRequiredView(source, R.id.tv_locate_getting, "field 'mTvLocateGetting'");
    target.mTvLocateGetting = finder.castView(view, R.id.tv_locate_getting, "field 'mTvLocateGetting'");
    // These last four views only get click listeners; no field keeps a reference to them, so
    // unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.title_left_area, "method 'onBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBack();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_be_there, "method 'beThere'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.beThere();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_fix_watch_location, "method 'fixWatchLocation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.fixWatchLocation();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_history_path, "method 'historyPath'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.historyPath();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Only fields are nulled here; the listeners stay attached to the views.
    target.mTVBriefLocation = null;
    target.mTVDetailsLocation = null;
    target.mIvPhoneLocate = null;
    target.mNavArea = null;
    target.rootView = null;
    target.mTvLocateGetting = null;
  }
}
