package cn.lorlemex.watch.ui.activity;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.ui.widget.TimeWheelView;

public class ModifyClassDisableActivity$$ViewBinder<T extends ModifyClassDisableActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws if the id is absent from the inflated layout. castView throws if
        // the view has another type, so layout ids and field types must match.
        view = (View) finder.findRequiredView(source, R.id.wheel_view_left_hour, "field 'mWheelViewLeftHour'");
        target.mWheelViewLeftHour = (TimeWheelView) finder.castView(view, R.id.wheel_view_left_hour, "field 'mWheelViewLeftHour'");
        view = (View) finder.findRequiredView(source, R.id.wheel_view_left_minute, "field 'mWheelViewLeftMinute'");
        target.mWheelViewLeftMinute = (TimeWheelView) finder.castView(view, R.id.wheel_view_left_minute, "field 'mWheelViewLeftMinute'");
        view = (View) finder.findRequiredView(source, R.id.wheel_view_right_hour, "field 'mWheelViewRightHour'");
        target.mWheelViewRightHour = (TimeWheelView) finder.castView(view, R.id.wheel_view_right_hour, "field 'mWheelViewRightHour'");
        view = (View) finder.findRequiredView(source, R.id.wheel_view_right_minute, "field 'mWheelViewRightMinute'");
        target.mWheelViewRightMinute = (TimeWheelView) finder.castView(view, R.id.wheel_view_right_minute, "field 'mWheelViewRightMinute'");
        view = (View) finder.findRequiredView(source, R.id.iv_monday, "field 'mIvMonday'");
        target.mIvMonday = (ImageView) finder.castView(view, R.id.iv_monday, "field 'mIvMonday'");
        view = (View) finder.findRequiredView(source, R.id.iv_tuesday, "field 'mIvTuesday'");
        target.mIvTuesday = (ImageView) finder.castView(view, R.id.iv_tuesday, "field 'mIvTuesday'");
        view = (View) finder.findRequiredView(source, R.id.iv_wednesday, "field 'mIvWednesday'");
        target.mIvWednesday = (ImageView) finder.castView(view, R.id.iv_wednesday, "field 'mIvWednesday'");
        view = (View) finder.findRequiredView(source, R.id.iv_thursday, "field 'mIvThursday'");
        target.mIvThursday = (ImageView) finder.castView(view, R.id.iv_thursday, "field 'mIvThursday'");
        view = (View) finder.findRequiredView(source, R.id.iv_friday, "field 'mIvFriday'");
        target.mIvFriday = (ImageView) finder.castView(view, R.id.iv_friday, "field 'mIvFriday'");
        view = (View) finder.findRequiredView(source, R.id.iv_saturday, "field 'mIvSaturday'");
        target.mIvSaturday = (ImageView) finder.castView(view, R.id.iv_saturday, "field 'mIvSaturday'");
        view = (View) finder.findRequiredView(source, R.id.iv_sunday, "field 'mIvSunday'");
        target.mIvSunday = (ImageView) finder.castView(view, R.id.iv_sunday, "field 'mIvSunday'");
        // tv_delete is both a bound field and the trigger for onDelete, which is why the error
        // text names both.
        view = (View) finder.findRequiredView(source, R.id.tv_delete, "field 'mTvDelete' and method 'onDelete'");
        target.mTvDelete = (TextView) finder.castView(view, R.id.tv_delete, "field 'mTvDelete'");
        // DebouncingOnClickListener drops a further click arriving before the current one is
        // handled, across all its instances. A fast double tap therefore posts once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDelete(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.ll_week, "field 'mLlWeek'");
        target.mLlWeek = (LinearLayout) finder.castView(view, R.id.ll_week, "field 'mLlWeek'");
        view = (View) finder.findRequiredView(source, R.id.switch_compat_repeat, "field 'mSwitchCompatRepeat'");
        target.mSwitchCompatRepeat = (SwitchCompat) finder.castView(view, R.id.switch_compat_repeat, "field 'mSwitchCompatRepeat'");
        // All seven day rows share onClick, which tells them apart only by the view passed in. The
        // order of these bindings has no effect.
        view = (View) finder.findRequiredView(source, R.id.rl_monday, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.rl_thursday, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.rl_tuesday, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.rl_wednesday, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.rl_friday, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.rl_saturday, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.rl_sunday, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Clears only the bound fields and leaves the click listeners on the views. It runs from
     * onDestroy through ButterKnife.unbind, after which these fields are null.
     */
    @Override
    public void unbind(T target) {
        target.mWheelViewLeftHour = null;
        target.mWheelViewLeftMinute = null;
        target.mWheelViewRightHour = null;
        target.mWheelViewRightMinute = null;
        target.mIvMonday = null;
        target.mIvTuesday = null;
        target.mIvWednesday = null;
        target.mIvThursday = null;
        target.mIvFriday = null;
        target.mIvSaturday = null;
        target.mIvSunday = null;
        target.mTvDelete = null;
        target.mLlWeek = null;
        target.mSwitchCompatRepeat = null;
    }
}
