/*
 * Connects the activity's fields and click handlers to its layout through ButterKnife. bind asks
 * the Finder for each required view by resource id and casts it into the matching field of the
 * target. It wraps the delete button and the seven day rows in debouncing listeners that call the
 * activity's onDelete or onClick. The text passed with each lookup names the field or method that
 * needed the view, so a missing or wrongly typed view fails with that name in the error. unbind
 * clears only the fields, and the listeners stay on the views.
 */
package cn.lorlemex.watch.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.watch.R;

/**
 * T is bounded by the activity so that bind can assign its package-private fields and call its
 * handlers directly, with no reflection.
 */
public class ModifyClassDisableActivity$$ViewBinder<T extends ModifyClassDisableActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup. Each listener captures the final target, not this
        // variable, so later reassignments do not affect it.
        View view;
        view = finder.findRequiredView(source, R.id.wheel_view_left_hour, "field 'mWheelViewLeftHour'");
        target.mWheelViewLeftHour = finder.castView(view, R.id.wheel_view_left_hour, "field 'mWheelViewLeftHour'");
        view = finder.findRequiredView(source, R.id.wheel_view_left_minute, "field 'mWheelViewLeftMinute'");
        target.mWheelViewLeftMinute = finder.castView(view, R.id.wheel_view_left_minute, "field 'mWheelViewLeftMinute'");
        view = finder.findRequiredView(source, R.id.wheel_view_right_hour, "field 'mWheelViewRightHour'");
        target.mWheelViewRightHour = finder.castView(view, R.id.wheel_view_right_hour, "field 'mWheelViewRightHour'");
        view = finder.findRequiredView(source, R.id.wheel_view_right_minute, "field 'mWheelViewRightMinute'");
        target.mWheelViewRightMinute = finder.castView(view, R.id.wheel_view_right_minute, "field 'mWheelViewRightMinute'");
        view = finder.findRequiredView(source, R.id.iv_monday, "field 'mIvMonday'");
        target.mIvMonday = finder.castView(view, R.id.iv_monday, "field 'mIvMonday'");
        view = finder.findRequiredView(source, R.id.iv_tuesday, "field 'mIvTuesday'");
        target.mIvTuesday = finder.castView(view, R.id.iv_tuesday, "field 'mIvTuesday'");
        view = finder.findRequiredView(source, R.id.iv_wednesday, "field 'mIvWednesday'");
        target.mIvWednesday = finder.castView(view, R.id.iv_wednesday, "field 'mIvWednesday'");
        view = finder.findRequiredView(source, R.id.iv_thursday, "field 'mIvThursday'");
        target.mIvThursday = finder.castView(view, R.id.iv_thursday, "field 'mIvThursday'");
        view = finder.findRequiredView(source, R.id.iv_friday, "field 'mIvFriday'");
        target.mIvFriday = finder.castView(view, R.id.iv_friday, "field 'mIvFriday'");
        view = finder.findRequiredView(source, R.id.iv_saturday, "field 'mIvSaturday'");
        target.mIvSaturday = finder.castView(view, R.id.iv_saturday, "field 'mIvSaturday'");
        view = finder.findRequiredView(source, R.id.iv_sunday, "field 'mIvSunday'");
        target.mIvSunday = finder.castView(view, R.id.iv_sunday, "field 'mIvSunday'");
        // This view is both a field and a click source, so its description names both. The
        // listener goes on the same found view after the cast.
        view = finder.findRequiredView(source, R.id.tv_delete, "field 'mTvDelete' and method 'onDelete'");
        target.mTvDelete = finder.castView(view, R.id.tv_delete, "field 'mTvDelete'");
        // DebouncingOnClickListener ignores further clicks until a re-enable task it posts to the
        // main thread has run, so a quick double tap calls onDelete once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDelete(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.ll_week, "field 'mLlWeek'");
        target.mLlWeek = finder.castView(view, R.id.ll_week, "field 'mLlWeek'");
        view = finder.findRequiredView(source, R.id.switch_compat_repeat, "field 'mSwitchCompatRepeat'");
        target.mSwitchCompatRepeat = finder.castView(view, R.id.switch_compat_repeat, "field 'mSwitchCompatRepeat'");
        // The day rows are looked up only for their clicks and get no field. All seven forward to
        // the same onClick, which acts on the tapped row's children.
        view = finder.findRequiredView(source, R.id.rl_monday, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.rl_thursday, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.rl_tuesday, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.rl_wednesday, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.rl_friday, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.rl_saturday, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.rl_sunday, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Called through ButterKnife.unbind in the activity's onDestroy; after that, any code that
     * reads these fields gets null.
     */
    @Override
    public void unbind(T target) {
        // Fields are cleared in the order bind assigned them. The day rows have no field, so
        // nothing is needed for them here.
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
