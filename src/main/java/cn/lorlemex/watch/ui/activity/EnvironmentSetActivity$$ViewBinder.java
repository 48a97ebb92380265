/*
 * Connects the environment screen's layout to the activity's fields. Each required id is looked up
 * and cast to its field type, and the quoted description is used only in ButterKnife's error when
 * a view is missing or of the wrong type. The online, test and confirm views forward debounced
 * clicks to the activity's single onClick, which tells them apart by view id.
 */
package cn.lorlemex.watch.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.watch.R;

public class EnvironmentSetActivity$$ViewBinder<T extends cn.lorlemex.watch.ui.activity.EnvironmentSetActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_host, "field 'mEtHost'");
    target.mEtHost = finder.castView(view, R.id.et_host, "field 'mEtHost'");
    view = finder.findRequiredView(source, R.id.et_host_ip, "field 'mEtHostIp'");
    target.mEtHostIp = finder.castView(view, R.id.et_host_ip, "field 'mEtHostIp'");
    view = finder.findRequiredView(source, R.id.et_cdn_host, "field 'mEtCdnHost'");
    target.mEtCdnHost = finder.castView(view, R.id.et_cdn_host, "field 'mEtCdnHost'");
    view = finder.findRequiredView(source, R.id.et_cdn_host_ip, "field 'mEtCdnHostIp'");
    target.mEtCdnHostIp = finder.castView(view, R.id.et_cdn_host_ip, "field 'mEtCdnHostIp'");
    // tv_online and tv_test are kept in fields because the activity restyles them, and they also
    // forward clicks.
    view = finder.findRequiredView(source, R.id.tv_online, "field 'mTvOnline' and method 'onClick'");
    target.mTvOnline = finder.castView(view, R.id.tv_online, "field 'mTvOnline'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_test, "field 'mTvTest' and method 'onClick'");
    target.mTvTest = finder.castView(view, R.id.tv_test, "field 'mTvTest'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_test_data, "field 'mLlTestData'");
    target.mLlTestData = finder.castView(view, R.id.ll_test_data, "field 'mLlTestData'");
    view = finder.findRequiredView(source, R.id.tv_curr_environment, "field 'mTvCurrEnvironment'");
    target.mTvCurrEnvironment = finder.castView(view, R.id.tv_curr_environment, "field 'mTvCurrEnvironment'");
    // The confirm view only gets a click listener and no field holds it, so unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.tv_confirm, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Nulls the eight view fields that bind set; the click listeners stay on the views themselves.
   */
  @Override
  public void unbind(T target) {
    target.mEtHost = null;
    target.mEtHostIp = null;
    target.mEtCdnHost = null;
    target.mEtCdnHostIp = null;
    target.mTvOnline = null;
    target.mTvTest = null;
    target.mLlTestData = null;
    target.mTvCurrEnvironment = null;
  }
}
