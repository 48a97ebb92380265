/*
 * Connects the query screen's layout to the activity's fields. Each id is looked up and cast to
 * its field type, and the cost and flow query views also forward debounced clicks to the
 * activity's onClick. unbind later nulls every field that bind set. The quoted descriptions only
 * feed the error ButterKnife raises when a required view is missing or has the wrong type.
 */
package cn.lorlemex.watch.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.superrecyclerview.SuperRecyclerView;
import cn.lorlemex.watch.R;

public class CostFlowQueryActivity$$ViewBinder<T extends cn.lorlemex.watch.ui.activity.CostFlowQueryActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_cost_query, "field 'mTvCallQuery' and method 'onClick'");
    target.mTvCallQuery = finder.castView(view, R.id.tv_cost_query, "field 'mTvCallQuery'");
    // DebouncingOnClickListener drops any click that arrives before the main thread re-enables it
    // after the last click. The activity also disables both buttons while a query is pending.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.v_flag, "field 'mVFlag'");
    target.mVFlag = view;
    view = finder.findRequiredView(source, R.id.tv_flow_query, "field 'mTvFlowQuery' and method 'onClick'");
    target.mTvFlowQuery = finder.castView(view, R.id.tv_flow_query, "field 'mTvFlowQuery'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_send_state, "field 'mTvSendState'");
    target.mTvSendState = finder.castView(view, R.id.tv_send_state, "field 'mTvSendState'");
    view = finder.findRequiredView(source, R.id.recycler_view_data, "field 'mRecyclerViewData'");
    target.mRecyclerViewData = finder.castView(view, R.id.recycler_view_data, "field 'mRecyclerViewData'");
  }

  @Override
  public void unbind(T target) {
    target.mTvCallQuery = null;
    target.mVFlag = null;
    target.mTvFlowQuery = null;
    target.mTvSendState = null;
    target.mRecyclerViewData = null;
  }
}
