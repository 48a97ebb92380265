/*
 * Binds the portrait image and device name views of a device list row to the matching view holder
 * fields by resource id, and clears both fields again on unbind.
 */
package cn.lorlemex.watch.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lorlemex.watch.R;

import com.facebook.drawee.view.SimpleDraweeView;

public class DeviceListAdapter$DeviceListViewHolder$$ViewBinder<T extends DeviceListAdapter.DeviceListViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an exception whose message names the field if the row layout
    // lacks this id, so the layout must contain both views.
    view = finder.findRequiredView(source, R.id.sd_device_portrait, "field 'sdDevicePortrait'");
    target.sdDevicePortrait = finder.castView(view, R.id.sd_device_portrait, "field 'sdDevicePortrait'");
    view = finder.findRequiredView(source, R.id.tv_device_name, "field 'mTVDeviceName'");
    target.mTVDeviceName = finder.castView(view, R.id.tv_device_name, "field 'mTVDeviceName'");
  }

  /**
   * Setting the fields to null drops the holder's references to the row's views.
   */
  @Override public void unbind(T target) {
    target.sdDevicePortrait = null;
    target.mTVDeviceName = null;
  }
}
