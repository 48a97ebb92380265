/*
 * Connects an AlarmClockActivity to its layout: bind finds the recycler view, the network-error
 * view and the retry icon in the source, stores the first two in the activity's fields and sends
 * clicks on the icon to ivErrNetClick, while unbind clears both fields.
 */
package cn.lorlemex.watch.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.superrecyclerview.SuperRecyclerView;
import cn.lorlemex.watch.R;

public class AlarmClockActivity$$ViewBinder<T extends cn.lorlemex.watch.ui.activity.AlarmClockActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.view_error_net, "field 'mErrorNetView'");
    target.mErrorNetView = view;
    view = finder.findRequiredView(source, R.id.iv_err_net, "method 'ivErrNetClick'");
    // ButterKnife's debouncing listener ignores taps that come right after an accepted one, so a
    // quick double tap starts a single retry.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.ivErrNetClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mErrorNetView = null;
  }
}
