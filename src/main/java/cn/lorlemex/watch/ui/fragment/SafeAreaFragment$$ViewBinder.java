/*
 * Connects the views of a SafeAreaFragment to its fields and sends their clicks to the fragment,
 * after the base map binder has done its own views. bind finds each required view by id in source,
 * casts it into the matching field, and for twelve views installs a debouncing listener that calls
 * target.onClick. Four of those views get a listener only and no field. unbind clears the ten view
 * fields so the fragment stops referring to views of a destroyed layout.
 */
package cn.lorlemex.watch.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.map.BaseMapFragment$$ViewBinder;

/**
 * T is bounded by SafeAreaFragment so the binder can write its package-private view fields
 * directly and call its onClick.
 */
public class SafeAreaFragment$$ViewBinder<T extends SafeAreaFragment> extends BaseMapFragment$$ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // The base binder runs first so inherited map views are bound before this fragment's own
    // views.
    super.bind(finder, target, source);

    View view;
    // findRequiredView throws when the id is absent from source, and the quoted description is
    // what that error names, so a layout missing any of these ids fails at bind time rather than
    // later with a null field.
    view = finder.findRequiredView(source, R.id.root_view, "field 'rootView'");
    target.rootView = finder.castView(view, R.id.root_view, "field 'rootView'");
    view = finder.findRequiredView(source, R.id.et_name, "field 'mEtName' and method 'onClick'");
    target.mEtName = finder.castView(view, R.id.et_name, "field 'mEtName'");
    // Every listener forwards to the single target.onClick, which tells views apart by id; target
    // is final so the anonymous listeners can capture it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_location, "field 'mTvLocation' and method 'onClick'");
    target.mTvLocation = finder.castView(view, R.id.tv_location, "field 'mTvLocation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_radius, "field 'mTvRadius' and method 'onClick'");
    target.mTvRadius = finder.castView(view, R.id.tv_radius, "field 'mTvRadius'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The wheel and the radius panel get fields only, with no click listener, because the fragment
    // drives them in code.
    view = finder.findRequiredView(source, R.id.wheel_radius, "field 'mWheelRadius'");
    target.mWheelRadius = finder.castView(view, R.id.wheel_radius, "field 'mWheelRadius'");
    view = finder.findRequiredView(source, R.id.radius_select, "field 'mRadiusSelect'");
    target.mRadiusSelect = finder.castView(view, R.id.radius_select, "field 'mRadiusSelect'");
    view = finder.findRequiredView(source, R.id.iv_clear_name, "field 'mIvClearName' and method 'onClick'");
    target.mIvClearName = finder.castView(view, R.id.iv_clear_name, "field 'mIvClearName'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_clear_location, "field 'mIvClearLocation' and method 'onClick'");
    target.mIvClearLocation = finder.castView(view, R.id.iv_clear_location, "field 'mIvClearLocation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_add_new, "field 'mTvAddNew' and method 'onClick'");
    target.mTvAddNew = finder.castView(view, R.id.tv_add_new, "field 'mTvAddNew'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_location, "field 'mIvLocation' and method 'onClick'");
    target.mIvLocation = finder.castView(view, R.id.iv_location, "field 'mIvLocation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The views from here to the end of bind receive clicks but are never stored in a field.
    view = finder.findRequiredView(source, R.id.location_area, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.radius_area, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_clear_radius, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_cancel, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_confirm, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    // The base binder clears its inherited fields before this class clears its own.
    super.unbind(target);

    // Only the fields are nulled; the click listeners stay attached to the views.
    target.rootView = null;
    target.mEtName = null;
    target.mTvLocation = null;
    target.mTvRadius = null;
    target.mWheelRadius = null;
    target.mRadiusSelect = null;
    target.mIvClearName = null;
    target.mIvClearLocation = null;
    target.mTvAddNew = null;
    target.mIvLocation = null;
  }
}
