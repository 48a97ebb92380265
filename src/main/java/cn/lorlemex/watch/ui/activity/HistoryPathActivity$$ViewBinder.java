/*
 * Wires HistoryPathActivity's view fields to the views in its layout, hooks three clickable image
 * views to the activity's methods, and clears those fields again on unbind. It extends the map
 * activity's binder, so each method first lets the parent handle the fields it knows before
 * dealing with the ones declared on HistoryPathActivity.
 */
package cn.lorlemex.watch.ui.activity;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.map.BaseMapActivity$$ViewBinder;
import cn.lorlemex.watch.ui.widget.CommonTitleBar;
import cn.lorlemex.watch.ui.widget.PathDailyTitle;

public class HistoryPathActivity$$ViewBinder<T extends HistoryPathActivity> extends BaseMapActivity$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Delegates to the base binder first, so fields declared on BaseMapActivity are filled in
        // by it and not here.
        super.bind(finder, target, source);

        View view;
        // findRequiredView throws when the id is missing from the inflated views, and the quoted
        // text names the field in that error. castView then casts to the field's declared type and
        // reports a mismatch the same way.
        view = finder.findRequiredView(source, R.id.ll_bottom, "field 'mLLBottom'");
        target.mLLBottom = finder.castView(view, R.id.ll_bottom, "field 'mLLBottom'");
        view = finder.findRequiredView(source, R.id.iv_recode_page_left, "field 'mIVPageLeft' and method 'toLeftPage'");
        target.mIVPageLeft = finder.castView(view, R.id.iv_recode_page_left, "field 'mIVPageLeft'");
        // DebouncingOnClickListener ignores further clicks, on this view or any other debounced
        // one, until a re-enable it posts to the view has run. A fast double tap on the left arrow
        // therefore reaches toLeftPage once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toLeftPage();
            }
        });
        view = finder.findRequiredView(source, R.id.iv_recode_page_right, "field 'mIVPageRight' and method 'toRightPage'");
        target.mIVPageRight = finder.castView(view, R.id.iv_recode_page_right, "field 'mIVPageRight'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toRightPage();
            }
        });
        view = finder.findRequiredView(source, R.id.vp_path_point, "field 'mVPPathPoint'");
        target.mVPPathPoint = finder.castView(view, R.id.vp_path_point, "field 'mVPPathPoint'");
        // The same lookup serves both the mIVShowOrHide field and the showOrHideDetailsPath click
        // handler, so the view is found only once.
        view = finder.findRequiredView(source, R.id.iv_show_or_hide, "field 'mIVShowOrHide' and method 'showOrHideDetailsPath'");
        target.mIVShowOrHide = finder.castView(view, R.id.iv_show_or_hide, "field 'mIVShowOrHide'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showOrHideDetailsPath();
            }
        });
        view = finder.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
        target.mTitleBar = finder.castView(view, R.id.title_bar, "field 'mTitleBar'");
        view = finder.findRequiredView(source, R.id.vp_calendar, "field 'mVPCalendar'");
        target.mVPCalendar = finder.castView(view, R.id.vp_calendar, "field 'mVPCalendar'");
        view = finder.findRequiredView(source, R.id.recycler_view_path_point, "field 'mRecyclerViewPathPoint'");
        target.mRecyclerViewPathPoint = finder.castView(view, R.id.recycler_view_path_point, "field 'mRecyclerViewPathPoint'");
        view = finder.findRequiredView(source, R.id.rl_path_point, "field 'mRLPathPoint'");
        target.mRLPathPoint = finder.castView(view, R.id.rl_path_point, "field 'mRLPathPoint'");
        view = finder.findRequiredView(source, R.id.ll_path_daily, "field 'mLLPathDaily'");
        target.mLLPathDaily = finder.castView(view, R.id.ll_path_daily, "field 'mLLPathDaily'");
        // mVBgTitle is declared as a plain View, so the found view is assigned directly without
        // castView.
        view = finder.findRequiredView(source, R.id.v_bg_title, "field 'mVBgTitle'");
        target.mVBgTitle = view;
    }

    @Override
    public void unbind(T target) {
        // Parent fields are cleared first; then every field bound above is set to null so the
        // activity no longer holds its views.
        super.unbind(target);
        target.mLLBottom = null;
        target.mIVPageLeft = null;
        target.mIVPageRight = null;
        target.mVPPathPoint = null;
        target.mIVShowOrHide = null;
        target.mTitleBar = null;
        target.mVPCalendar = null;
        target.mRecyclerViewPathPoint = null;
        target.mRLPathPoint = null;
        target.mLLPathDaily = null;
        target.mVBgTitle = null;
    }
}
