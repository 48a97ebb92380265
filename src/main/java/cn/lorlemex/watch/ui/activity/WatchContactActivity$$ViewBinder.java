/*
 * Generated ButterKnife binder for WatchContactActivity: bind finds the view with id recycler_view
 * in the source, casts it and stores it in the activity's mRecyclerViewContact field, and unbind
 * sets that field back to null.
 */
package cn.lorlemex.watch.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import cn.lorlemex.superrecyclerview.SuperRecyclerView;
import cn.lorlemex.watch.R;

public class WatchContactActivity$$ViewBinder<T extends WatchContactActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted field description is the text ButterKnife puts in its error if the layout has
        // no such view.
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerViewContact'");
        target.mRecyclerViewContact = finder.castView(view, R.id.recycler_view, "field 'mRecyclerViewContact'");
    }

    @Override public void unbind(T target) {
        target.mRecyclerViewContact = null;
    }
}
