/*
 * Connects PeelingActivity's two theme buttons. bind finds the panda and duck text views by id,
 * stores them in the activity's fields and sends each one's clicks to pandaTheme or duckTheme
 * respectively. unbind sets both fields back to null.
 */
package cn.lorlemex.watch.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.watch.R;

public class PeelingActivity$$ViewBinder<T extends PeelingActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The local view is reused, so each listener has to be attached right after its own
        // lookup, before view is reassigned for the next id.
        view = finder.findRequiredView(source, R.id.tv_panda, "field 'mTvPanda' and method 'pandaTheme'");
        target.mTvPanda = finder.castView(view, R.id.tv_panda, "field 'mTvPanda'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.pandaTheme(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_duck, "field 'mTvDuck' and method 'duckTheme'");
        target.mTvDuck = finder.castView(view, R.id.tv_duck, "field 'mTvDuck'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.duckTheme(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.mTvPanda = null;
        target.mTvDuck = null;
    }
}
