/*
 * Keeps its own reference to the item view for typed lookups, and at construction caches an
 * optional child with id container.
 */
package cn.lorlemex.watch.ui.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.lorlemex.watch.R;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    protected View mContainer;
    private View itemView;
    public int position;

    public BaseViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        mContainer = findViewById(R.id.container);
    }

    protected <T extends View> T findViewById(int viewId) {
        // Unchecked cast: the type is chosen by the caller's assignment, and a mismatch fails
        // there with ClassCastException.
        return itemView == null ? null : (T) itemView.findViewById(viewId);
    }

    public View getItemView() {
        return itemView;
    }
}
