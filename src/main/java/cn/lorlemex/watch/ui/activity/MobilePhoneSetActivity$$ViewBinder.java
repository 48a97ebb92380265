/*
 * Connects the phone-settings screen's layout views to its fields and click handler, and releases
 * them again. bind() looks up each required view by ID, casts it into the matching field, and for
 * most rows attaches a debounced listener that forwards to the screen's single onClick(View). The
 * screen then branches on the clicked view's ID. unbind() clears the same fields so the views can
 * be released.
 */
package cn.lorlemex.watch.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.watch.R;

/**
 * ButterKnife finds this class by its name and calls bind() when ButterKnife.bind(activity) runs,
 * then unbind() when ButterKnife.unbind(activity) runs.
 */
public class MobilePhoneSetActivity$$ViewBinder<T extends MobilePhoneSetActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with an error naming the quoted field or method when the
   * layout lacks that ID, so a renamed or removed view ID fails at bind time rather than later.
   * The quoted descriptions exist only for those error messages.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_buy, "field 'mTvBuy' and method 'onClick'");
    target.mTvBuy = finder.castView(view, R.id.tv_buy, "field 'mTvBuy'");
    // DebouncingOnClickListener collapses rapid repeat clicks into one dispatch, and then doClick
    // hands the view to the shared onClick, which branches on its ID.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_share, "field 'mTvShare' and method 'onClick'");
    target.mTvShare = finder.castView(view, R.id.tv_share, "field 'mTvShare'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_clear_message, "field 'mTvClearMessage' and method 'onClick'");
    target.mTvClearMessage = finder.castView(view, R.id.tv_clear_message, "field 'mTvClearMessage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_trouble_shooting, "field 'mTvTroubleShooting' and method 'onClick'");
    target.mTvTroubleShooting = finder.castView(view, R.id.tv_trouble_shooting, "field 'mTvTroubleShooting'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_feedback, "field 'mTvFeedback' and method 'onClick'");
    target.mTvFeedback = finder.castView(view, R.id.tv_feedback, "field 'mTvFeedback'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_comment, "field 'mTvComment' and method 'onClick'");
    target.mTvComment = finder.castView(view, R.id.tv_comment, "field 'mTvComment'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_user_agreement, "field 'mTvUserAgreement' and method 'onClick'");
    target.mTvUserAgreement = finder.castView(view, R.id.tv_user_agreement, "field 'mTvUserAgreement'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The phone-number text, the version row and the version-code text get fields but no click
    // listener. Their IDs are also absent from the screen's @OnClick list.
    view = finder.findRequiredView(source, R.id.tv_mobile_phone, "field 'mTvMobilePhone'");
    target.mTvMobilePhone = finder.castView(view, R.id.tv_mobile_phone, "field 'mTvMobilePhone'");
    view = finder.findRequiredView(source, R.id.ll_mobile_phone, "field 'mLlMobilePhone' and method 'onClick'");
    target.mLlMobilePhone = finder.castView(view, R.id.ll_mobile_phone, "field 'mLlMobilePhone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_log_off, "field 'mTvLogOff' and method 'onClick'");
    target.mTvLogOff = finder.castView(view, R.id.tv_log_off, "field 'mTvLogOff'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_mobile_version, "field 'mLlVersionApp'");
    target.mLlVersionApp = finder.castView(view, R.id.ll_mobile_version, "field 'mLlVersionApp'");
    view = finder.findRequiredView(source, R.id.tv_version_code, "field 'mTvAppVersionCode'");
    target.mTvAppVersionCode = finder.castView(view, R.id.tv_version_code, "field 'mTvAppVersionCode'");
    view = finder.findRequiredView(source, R.id.ll_developer_mode, "field 'mLlDeveloperMode' and method 'onClick'");
    target.mLlDeveloperMode = finder.castView(view, R.id.ll_developer_mode, "field 'mLlDeveloperMode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The offline-map view is bound only for clicks and gets no field. That is why unbind() has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.offline_map, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clears all 13 bound fields so the activity no longer holds the views after destruction. Click
   * listeners stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.mTvBuy = null;
    target.mTvShare = null;
    target.mTvClearMessage = null;
    target.mTvTroubleShooting = null;
    target.mTvFeedback = null;
    target.mTvComment = null;
    target.mTvUserAgreement = null;
    target.mTvMobilePhone = null;
    target.mLlMobilePhone = null;
    target.mTvLogOff = null;
    target.mLlVersionApp = null;
    target.mTvAppVersionCode = null;
    target.mLlDeveloperMode = null;
  }
}
