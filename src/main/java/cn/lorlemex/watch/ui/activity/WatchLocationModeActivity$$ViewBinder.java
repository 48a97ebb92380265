/*
 * Binds the location-mode screen's three check icons, the mode list container, the loading image
 * and the three selectable mode rows onto the activity. It also wires each row's clicks to the
 * activity's onClick. unbind clears all eight fields.
 */
package cn.lorlemex.watch.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.watch.R;

public class WatchLocationModeActivity$$ViewBinder<T extends WatchLocationModeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {

    View view;
    // findRequiredView throws when the layout lacks the id, and the given description names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.iv_optimal_location_mode, "field 'mIvOptimalLocationMode'");
    target.mIvOptimalLocationMode = finder.castView(view, R.id.iv_optimal_location_mode, "field 'mIvOptimalLocationMode'");
    view = finder.findRequiredView(source, R.id.iv_hf_location_mode, "field 'mIvHfLocationMode'");
    target.mIvHfLocationMode = finder.castView(view, R.id.iv_hf_location_mode, "field 'mIvHfLocationMode'");
    view = finder.findRequiredView(source, R.id.iv_power_saving_mode, "field 'mIvPowerSavingMode'");
    target.mIvPowerSavingMode = finder.castView(view, R.id.iv_power_saving_mode, "field 'mIvPowerSavingMode'");
    view = finder.findRequiredView(source, R.id.ll_location_mode, "field 'mLlLocationMode'");
    target.mLlLocationMode = finder.castView(view, R.id.ll_location_mode, "field 'mLlLocationMode'");
    view = finder.findRequiredView(source, R.id.iv_loading, "field 'mIvLoading'");
    target.mIvLoading = finder.castView(view, R.id.iv_loading, "field 'mIvLoading'");
    // Each row both fills its field and gets a debouncing listener. That listener ignores further
    // clicks until the current one has been handled and the main loop has run, so one tap yields
    // one onClick.
    view = finder.findRequiredView(source, R.id.rl_normal_location_mode, "field 'mRlNormalLocationMode' and method 'onClick'");
    target.mRlNormalLocationMode = finder.castView(view, R.id.rl_normal_location_mode, "field 'mRlNormalLocationMode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_hf_location_mode, "field 'mRlHfLocationMode' and method 'onClick'");
    target.mRlHfLocationMode = finder.castView(view, R.id.rl_hf_location_mode, "field 'mRlHfLocationMode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_power_saving_mode, "field 'mRlPowerSavingMode' and method 'onClick'");
    target.mRlPowerSavingMode = finder.castView(view, R.id.rl_power_saving_mode, "field 'mRlPowerSavingMode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    // Only the field references are cleared, and the click listeners stay attached to the views
    // themselves.
    target.mIvOptimalLocationMode = null;
    target.mIvHfLocationMode = null;
    target.mIvPowerSavingMode = null;
    target.mLlLocationMode = null;
    target.mIvLoading = null;
    target.mRlNormalLocationMode = null;
    target.mRlHfLocationMode = null;
    target.mRlPowerSavingMode = null;
  }
}
