/*
 * RecyclerView adapter base over a list of items. It inflates the layout that the subclass names
 * for each view type, tags each item view with its bound position, and routes clicks and long
 * clicks to optional listeners through that tag. Subclasses create the holder and fill it in
 * showData. The list can be replaced through the constructor or setItemDataList, and a null list
 * counts as zero items.
 */
package cn.lorlemex.watch.ui.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * The constructor and setter take a raw List, so the element type is not checked when the list
     * is swapped.
     */
    protected List<T> mItemDataList = new ArrayList<>();
    private OnRecyclerItemClickListener onRecyclerItemClickListener;
    private OnRecyclerItemLongClickListener onRecyclerItemLongClickListener;

    public BaseRecyclerAdapter() {
    }

    public BaseRecyclerAdapter(List dataList) {
        this.mItemDataList = dataList;
    }

    @Override
    public int getItemCount() {
        return mItemDataList == null ? 0 : mItemDataList.size();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, int position) {
        if (viewHolder.getItemView() != null) {
            // Views are recycled, so the position tag is rewritten on every bind; the click
            // listeners from onCreateViewHolder read it to know which item was touched.
            viewHolder.getItemView().setTag(position);
        }
        // A position past the end of the list skips showData, and holder.position keeps its
        // earlier value.
        if (mItemDataList != null && mItemDataList.size() > position) {
            showData(viewHolder, position);
            viewHolder.position = position;
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(getItemViewLayoutId(viewType), parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Integer check skips views whose tag was never set by onBindViewHolder.
                if (onRecyclerItemClickListener != null && v.getTag() instanceof Integer) {
                    onRecyclerItemClickListener.onItemClick((int) v.getTag());
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onRecyclerItemLongClickListener != null && v.getTag() instanceof Integer) {
                    onRecyclerItemLongClickListener.onItemLongClick((int) v.getTag());
                }
                // Always returns true, so the long press is consumed even when no listener is set.
                return true;
            }
        });
        return createViewHolder(view, viewType);
    }

    public List<T> getDataList() {
        return mItemDataList;
    }

    public T getDataByIndex(int index) {
        // Returns null instead of throwing when the index is past the end or the list is null.
        return mItemDataList != null && mItemDataList.size() > index ? mItemDataList.get(index) : null;
    }

    public void setItemDataList(List dataList) {
        this.mItemDataList = dataList;
    }

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener onRecyclerItemClickListener) {
        this.onRecyclerItemClickListener = onRecyclerItemClickListener;
    }

    public void setOnRecyclerItemLongClickListener(OnRecyclerItemLongClickListener onRecyclerItemLongClickListener) {
        this.onRecyclerItemLongClickListener = onRecyclerItemLongClickListener;
    }

    public abstract BaseViewHolder createViewHolder(View view, int viewType);

    protected abstract int getItemViewLayoutId(int viewType);

    public abstract void showData(BaseViewHolder holder, int position);

    public interface OnRecyclerItemClickListener {
        void onItemClick(int position);
    }

    public interface OnRecyclerItemLongClickListener {
        void onItemLongClick(int position);
    }
}
