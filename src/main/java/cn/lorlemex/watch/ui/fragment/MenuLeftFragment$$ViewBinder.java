/*
 * Connects MenuLeftFragment to its layout. bind looks up the recycler list and the error image as
 * fields, and attaches debounced click listeners that route the error image, add-device, setting
 * and peeling views to refresh, addNewDevice, setting and peeling. unbind clears only the two
 * fields, and the listeners stay on the views. findRequiredView throws when an id is absent from
 * the layout.
 */
package cn.lorlemex.watch.ui.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.superrecyclerview.SuperRecyclerView;
import cn.lorlemex.watch.R;

// Generated code from Butter Knife. Do not modify!
public class MenuLeftFragment$$ViewBinder<T extends cn.lorlemex.watch.ui.fragment.MenuLeftFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is only used in the error raised when the view is missing.
    view = finder.findRequiredView(source, R.id.list_left_menu, "field 'mSRCCategories'");
    target.mSRCCategories = finder.castView(view, R.id.list_left_menu, "field 'mSRCCategories'");
    view = finder.findRequiredView(source, R.id.iv_err_net, "field 'mIVErrNet' and method 'refresh'");
    target.mIVErrNet = finder.castView(view, R.id.iv_err_net, "field 'mIVErrNet'");
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap calls refresh
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.refresh();
      }
    });
    // Views bound only for a click get no field, so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.btn_add_device, "method 'addNewDevice'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addNewDevice();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_setting, "method 'setting'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setting();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_peeling, "method 'peeling'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.peeling();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mSRCCategories = null;
    target.mIVErrNet = null;
  }
}
