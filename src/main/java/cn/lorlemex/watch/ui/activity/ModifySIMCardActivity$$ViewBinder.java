/*
 * Wires the SIM-change screen's views into ModifySIMCardActivity. bind looks up the confirm button
 * and the SIM input by id, stores them in the activity's fields and routes confirm clicks to
 * onClick. unbind clears both fields so the activity no longer holds the views.
 */
package cn.lorlemex.watch.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.watch.R;

public class ModifySIMCardActivity$$ViewBinder<T extends ModifySIMCardActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView reports the quoted description when the id is absent, so both views
        // must exist in the layout.
        view = finder.findRequiredView(source, R.id.tv_confirm, "field 'mTvConfirm' and method 'onClick'");
        target.mTvConfirm = finder.castView(view, R.id.tv_confirm, "field 'mTvConfirm'");
        // The debouncing listener ignores further clicks until it resets, which keeps a quick
        // double tap from calling onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.et_sim, "field 'mEtSim'");
        target.mEtSim = finder.castView(view, R.id.et_sim, "field 'mEtSim'");
    }

    @Override
    public void unbind(T target) {
        target.mTvConfirm = null;
        target.mEtSim = null;
    }
}
