/*
 * Binds the three view fields of MessageActivity to their views by id when the activity is bound,
 * stopping with the quoted field name when a view is missing, and clears them again on unbind.
 */
package cn.lorlemex.watch.ui.activity;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import cn.lorlemex.superrecyclerview.SuperRecyclerView;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.ui.voice.MyChatLayout;

public class MessageActivity$$ViewBinder<T extends MessageActivity> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView looks the view up by id, and castView assigns it to the field's
        // declared type.
        view = finder.findRequiredView(source, R.id.recycler_view_message, "field 'mRecyclerViewMessage'");
        target.mRecyclerViewMessage = finder.castView(view, R.id.recycler_view_message, "field 'mRecyclerViewMessage'");
        view = finder.findRequiredView(source, R.id.myChatLayout, "field 'myChatLayout'");
        target.myChatLayout = finder.castView(view, R.id.myChatLayout, "field 'myChatLayout'");
        view = finder.findRequiredView(source, android.R.id.content, "field 'rootView'");
        target.rootView = finder.castView(view, android.R.id.content, "field 'rootView'");
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields means the activity no longer references its views after
        // ButterKnife.unbind.
        target.mRecyclerViewMessage = null;
        target.myChatLayout = null;
        target.rootView = null;
    }
}
