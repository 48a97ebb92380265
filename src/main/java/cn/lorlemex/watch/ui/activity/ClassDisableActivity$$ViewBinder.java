/*
 * Connects ClassDisableActivity's views to its fields and its retry handler. bind finds each
 * required view in the source by id, casts it to the field's type where needed and stores it on
 * the target. It then puts a debouncing click listener on the error-net image that calls
 * ivErrNetClick. unbind clears the three fields.
 */
package cn.lorlemex.watch.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.superrecyclerview.SuperRecyclerView;
import cn.lorlemex.watch.R;

public class ClassDisableActivity$$ViewBinder<T extends ClassDisableActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, R.id.tv_hint, "field 'mTvHint'");
        target.mTvHint = finder.castView(view, R.id.tv_hint, "field 'mTvHint'");
        view = finder.findRequiredView(source, R.id.view_error_net, "field 'mErrorNetView'");
        target.mErrorNetView = view;
        view = finder.findRequiredView(source, R.id.iv_err_net, "method 'ivErrNetClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.ivErrNetClick();
            }
        });
    }

    /**
     * The click listener set in bind stays on its view, since only the field references are
     * released here.
     */
    @Override public void unbind(T target) {
        target.mRecyclerView = null;
        target.mTvHint = null;
        target.mErrorNetView = null;
    }
}
