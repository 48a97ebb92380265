/*
 * Connects the settings screen's view fields to the views in its layout and sends taps on the
 * clickable rows to one shared handler. bind works top to bottom. For each id it looks the view up
 * in source through the Finder and casts it into the matching field of target. For eight ids it
 * also attaches a debouncing listener that forwards the click to target.onClick. unbind clears the
 * same twenty-five fields again, so it only makes sense after bind, and the target must not use
 * those fields once it has run.
 */
package cn.lorlemex.watch.ui.activity;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.watch.R;

import com.facebook.drawee.view.SimpleDraweeView;

public class WatchSettingActivity$$ViewBinder<T extends cn.lorlemex.watch.ui.activity.WatchSettingActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * A missing id makes findRequiredView fail with the quoted description, and a view of another
   * class fails in castView. Because of this, a layout change must keep every id below and its
   * view type. Binding stops at the first failure, which leaves every later field unset.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Right after each lookup it holds the view that the
    // following setOnClickListener call attaches to, so a lookup and its listener must stay next
    // to each other in this order.
    View view;
    view = finder.findRequiredView(source, R.id.sd_watch_avatar, "field 'mSdWatchAvatar'");
    target.mSdWatchAvatar = finder.castView(view, R.id.sd_watch_avatar, "field 'mSdWatchAvatar'");
    view = finder.findRequiredView(source, R.id.rl_avatar, "field 'mRlAvatar' and method 'onClick'");
    target.mRlAvatar = finder.castView(view, R.id.rl_avatar, "field 'mRlAvatar'");
    // The listener captures the final target and passes the clicked view on, so onClick tells the
    // rows apart by view id alone. DebouncingOnClickListener ignores a second click that arrives
    // before the main thread has run again, so a double tap does not open a screen twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_nickname, "field 'mTvNickname'");
    target.mTvNickname = finder.castView(view, R.id.tv_nickname, "field 'mTvNickname'");
    view = finder.findRequiredView(source, R.id.rl_nickname, "field 'mRlNickname' and method 'onClick'");
    target.mRlNickname = finder.castView(view, R.id.rl_nickname, "field 'mRlNickname'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_sim_card, "field 'mTvSimCard'");
    target.mTvSimCard = finder.castView(view, R.id.tv_sim_card, "field 'mTvSimCard'");
    view = finder.findRequiredView(source, R.id.rl_sim_card, "field 'mRlSimCard' and method 'onClick'");
    target.mRlSimCard = finder.castView(view, R.id.rl_sim_card, "field 'mRlSimCard'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_timed_shutdown, "field 'mTvTimedShutdown'");
    target.mTvTimedShutdown = finder.castView(view, R.id.tv_timed_shutdown, "field 'mTvTimedShutdown'");
    view = finder.findRequiredView(source, R.id.tv_timed_shutdown_hint, "field 'mTvTimedShutdownHint'");
    target.mTvTimedShutdownHint = finder.castView(view, R.id.tv_timed_shutdown_hint, "field 'mTvTimedShutdownHint'");
    // Switches are only stored here and get no listener; the activity attaches its own
    // checked-change listeners after binding.
    view = finder.findRequiredView(source, R.id.switch_compat_timed_shutdown, "field 'mSwitchCompatTimedShutdown'");
    target.mSwitchCompatTimedShutdown = finder.castView(view, R.id.switch_compat_timed_shutdown, "field 'mSwitchCompatTimedShutdown'");
    view = finder.findRequiredView(source, R.id.tv_watch_alert_volume_hint, "field 'mTvWatchAlertVolumeHint'");
    target.mTvWatchAlertVolumeHint = finder.castView(view, R.id.tv_watch_alert_volume_hint, "field 'mTvWatchAlertVolumeHint'");
    view = finder.findRequiredView(source, R.id.tv_watch_alert_volume, "field 'mTvWatchAlertVolume'");
    target.mTvWatchAlertVolume = finder.castView(view, R.id.tv_watch_alert_volume, "field 'mTvWatchAlertVolume'");
    view = finder.findRequiredView(source, R.id.rl_watch_alert_volume, "field 'mRlWatchAlertVolume' and method 'onClick'");
    target.mRlWatchAlertVolume = finder.castView(view, R.id.rl_watch_alert_volume, "field 'mRlWatchAlertVolume'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_add_friend_function, "field 'mTvAddFriendFunction'");
    target.mTvAddFriendFunction = finder.castView(view, R.id.tv_add_friend_function, "field 'mTvAddFriendFunction'");
    view = finder.findRequiredView(source, R.id.tv_add_friend_function_hint, "field 'mTvAddFriendFunctionHint'");
    target.mTvAddFriendFunctionHint = finder.castView(view, R.id.tv_add_friend_function_hint, "field 'mTvAddFriendFunctionHint'");
    view = finder.findRequiredView(source, R.id.switch_compat_add_friend_function, "field 'mSwitchCompatAddFriendFunction'");
    target.mSwitchCompatAddFriendFunction = finder.castView(view, R.id.switch_compat_add_friend_function, "field 'mSwitchCompatAddFriendFunction'");
    view = finder.findRequiredView(source, R.id.tv_refuse_to_call, "field 'mTvRefuseToCall'");
    target.mTvRefuseToCall = finder.castView(view, R.id.tv_refuse_to_call, "field 'mTvRefuseToCall'");
    view = finder.findRequiredView(source, R.id.tv_refuse_to_call_hint, "field 'mTvRefuseToCallHint'");
    target.mTvRefuseToCallHint = finder.castView(view, R.id.tv_refuse_to_call_hint, "field 'mTvRefuseToCallHint'");
    view = finder.findRequiredView(source, R.id.switch_compat_refuse_to_call, "field 'mSwitchCompatRefuseToCall'");
    target.mSwitchCompatRefuseToCall = finder.castView(view, R.id.switch_compat_refuse_to_call, "field 'mSwitchCompatRefuseToCall'");
    view = finder.findRequiredView(source, R.id.tv_watch_firmware_version, "field 'mTvWatchFirmwareVersion'");
    target.mTvWatchFirmwareVersion = finder.castView(view, R.id.tv_watch_firmware_version, "field 'mTvWatchFirmwareVersion'");
    view = finder.findRequiredView(source, R.id.tv_current_version, "field 'mTvCurrentVersion'");
    target.mTvCurrentVersion = finder.castView(view, R.id.tv_current_version, "field 'mTvCurrentVersion'");
    view = finder.findRequiredView(source, R.id.tv_watch_firmware_version_state, "field 'mTvWatchFirmwareVersionState'");
    target.mTvWatchFirmwareVersionState = finder.castView(view, R.id.tv_watch_firmware_version_state, "field 'mTvWatchFirmwareVersionState'");
    view = finder.findRequiredView(source, R.id.tv_call_flow_query_state, "field 'mTvCallFlowQueryState'");
    target.mTvCallFlowQueryState = finder.castView(view, R.id.tv_call_flow_query_state, "field 'mTvCallFlowQueryState'");
    // tv_reset is both stored and made clickable, so the activity can change its visibility and
    // still receive its taps through the same onClick.
    view = finder.findRequiredView(source, R.id.tv_reset, "field 'mTvReset' and method 'onClick'");
    target.mTvReset = finder.castView(view, R.id.tv_reset, "field 'mTvReset'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.switch_compat_alert_volume, "field 'mSwitchCompatAlertVolume'");
    target.mSwitchCompatAlertVolume = finder.castView(view, R.id.switch_compat_alert_volume, "field 'mSwitchCompatAlertVolume'");
    view = finder.findRequiredView(source, R.id.switch_compat_step_function, "field 'mSwitchCompatStepFunction'");
    target.mSwitchCompatStepFunction = finder.castView(view, R.id.switch_compat_step_function, "field 'mSwitchCompatStepFunction'");
    // This id, tv_delete and rl_timed_shutdown below are looked up only to attach the click
    // listener. The target holds no field for them, so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.rl_call_flow_query, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_delete, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_timed_shutdown, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Nulls exactly the fields that bind set. The click listeners stay on the views and still hold
   * target through the captured reference for as long as those views live.
   */
  @Override
  public void unbind(T target) {
    target.mSdWatchAvatar = null;
    target.mRlAvatar = null;
    target.mTvNickname = null;
    target.mRlNickname = null;
    target.mTvSimCard = null;
    target.mRlSimCard = null;
    target.mTvTimedShutdown = null;
    target.mTvTimedShutdownHint = null;
    target.mSwitchCompatTimedShutdown = null;
    target.mTvWatchAlertVolumeHint = null;
    target.mTvWatchAlertVolume = null;
    target.mRlWatchAlertVolume = null;
    target.mTvAddFriendFunction = null;
    target.mTvAddFriendFunctionHint = null;
    target.mSwitchCompatAddFriendFunction = null;
    target.mTvRefuseToCall = null;
    target.mTvRefuseToCallHint = null;
    target.mSwitchCompatRefuseToCall = null;
    target.mTvWatchFirmwareVersion = null;
    target.mTvCurrentVersion = null;
    target.mTvWatchFirmwareVersionState = null;
    target.mTvCallFlowQueryState = null;
    target.mTvReset = null;
    target.mSwitchCompatAlertVolume = null;
    target.mSwitchCompatStepFunction = null;
  }
}
