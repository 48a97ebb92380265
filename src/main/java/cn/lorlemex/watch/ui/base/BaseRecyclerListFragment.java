/*
 * Paged list fragment: it gets request params from the subclass's payload, sends them through
 * BaseApi with itself as the listener, and merges each page into mDatas before the subclass binds
 * them. loadNew replaces the list and loadMore appends; the SuperRecyclerView's loading-more flag
 * tells onResponseSuccess which of the two a response belongs to. minId holds the last item's id
 * and is sent as an "idCompare" filter for the next page. An empty page sets hasNoMore, after
 * which reaching the end only hides the spinner.
 */
package cn.lorlemex.watch.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import cn.lorlemex.netapi.ApiRequest;
import cn.lorlemex.netapi.ApiResponse;
import cn.lorlemex.netapi.BaseApi;
import cn.lorlemex.netapi.ParamBuild;
import cn.lorlemex.netapi.listener.ApiListener;
import cn.lorlemex.netapi.model.BaseData;
import cn.lorlemex.netapi.model.ResList;
import cn.lorlemex.superrecyclerview.OnMoreListener;
import cn.lorlemex.superrecyclerview.SuperRecyclerView;
import cn.lorlemex.superrecyclerview.swipe.SparseItemRemoveAnimator;
import cn.lorlemex.watch.util.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerListFragment<T extends BaseData> extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener, ApiListener<ResList<T>> {
    protected SuperRecyclerView mRecycler;
    protected RecyclerView.Adapter<? extends RecyclerView.ViewHolder> mAdapter;
    protected List<T> mDatas = new ArrayList<>();
    /**
     * Id of the last item in mDatas after a successful load; used as the cursor for the next page.
     */
    protected String minId;
    private View root;
    private RecyclerView.LayoutManager mLayoutManager;
    private SparseItemRemoveAnimator mSparseAnimator;
    /**
     * Set when a load-more page comes back empty; cleared by the next successful refresh.
     */
    private boolean hasNoMore = false;
    /**
     * One-shot flag set by onRefresh(boolean); every response path resets it.
     */
    private boolean isOnErrorClearData = false;
    /**
     * Most recent list request, kept so cancleCurrentRequest can cancel it.
     */
    private ApiRequest mGetDataRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is reused so the list survives view recreation. A view can have only one
        // parent, so it is detached from any old ViewGroup parent first; a non-ViewGroup parent or
        // any exception leads to a fresh inflation.
        if (root == null) {
            root = inflater.inflate(getLayoutId(), null);
        } else {
            try {
                ViewParent parent = root.getParent();
                if (parent == null) {
                    return root;
                }
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(root);
                } else {
                    root = inflater.inflate(getLayoutId(), null);
                }
            } catch (Exception e) {
                root = inflater.inflate(getLayoutId(), null);
            }
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecycler = (SuperRecyclerView) view.findViewById(getListViewId());
        mLayoutManager = getLayoutManager();
        mRecycler.setLayoutManager(mLayoutManager);
        mSparseAnimator = new SparseItemRemoveAnimator();
        mRecycler.getRecyclerView().setItemAnimator(mSparseAnimator);
        // The adapter, like the root view, is created once and reattached on later views.
        if (mAdapter == null) {
            mAdapter = getRecyclerAdapter();
        }
        mRecycler.setAdapter(mAdapter);
        mRecycler.setRefreshListener(this);
        mRecycler.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        mRecycler.setupMoreListener(this, 1);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //没有数据时自动加载第一页，否则隐藏进度
        if (isAutoLoadNew() && hasNoData()) {
            onRefresh();
        } else {
            mRecycler.hideProgress();
        }
    }

    protected boolean hasNoData() {
        return mAdapter == null || mAdapter.getItemCount() == 0;
    }

    protected abstract RecyclerView.LayoutManager getLayoutManager();

    protected abstract int getListViewId();

    protected abstract RecyclerView.Adapter<? extends RecyclerView.ViewHolder> getRecyclerAdapter();

    protected abstract int getLayoutId();

    protected abstract ParamBuild payload();

    @Override
    public abstract Type getApiResponseType();

    protected boolean isAutoLoadNew() {
        return true;
    }

    @Override
    public void onRefresh() {
        loadNew();
    }

    /**
     * @param isOnErrorClearData 是否在接口返回错误时清空数据
     */
    public void onRefresh(boolean isOnErrorClearData) {
        this.isOnErrorClearData = isOnErrorClearData;
        loadNew();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        if (hasNoMore) {
            mRecycler.hideMoreProgress();
        } else {
            loadMore();
        }
    }

    public void loadMore() {
        ParamBuild params = payload();
        if (params != null) {
            if (!TextUtils.isEmpty(minId)) {
                // Example: a last item with id "121" sends idCompare "<121"; setting loading-more
                // to true marks the response as an append.
                params.add("idCompare", "<" + minId);
            }
            mGetDataRequest = BaseApi.requestApi(params, this, getCacheTime());
            mRecycler.setLoadingMore(true);
        }
    }

    public void loadNew() {
        ParamBuild params = payload();
        if (params != null) {
            if (!TextUtils.isEmpty(minId)) {
                // With a cursor present the filter is reset to an empty string, so the refresh
                // does not carry the old cursor; setting loading-more to false marks the response
                // as a replacement.
                params.add("idCompare", "");
            }
            mGetDataRequest = BaseApi.requestApi(params, this, getCacheTime());
            mRecycler.setLoadingMore(false);
        }
    }

    @Override
    public void onResponseSuccess(ApiRequest<ResList<T>> request, ApiResponse<ResList<T>> data) {
        isOnErrorClearData = false;
        // Responses that arrive after the fragment has lost its activity are ignored.
        if (getActivity() != null) {
            if (mAdapter == null) {
                mAdapter = getRecyclerAdapter();
                mRecycler.setAdapter(mAdapter);
            }

            List<T> pageDatas = data.getRes().getDatas();
            if (mDatas == null) {
                mDatas = new ArrayList<>();
            }
            if (pageDatas == null) {
                pageDatas = new ArrayList<>();
            }

            if (mRecycler.isLoadingMore()) {
                mRecycler.setLoadingMore(false);
                // An empty appended page returns before the notify and leaves minId unchanged.
                if (pageDatas.isEmpty()) {
                    hasNoMore = true;
                    mRecycler.hideMoreProgress();
                    return;
                }
                mDatas.addAll(pageDatas);
                bindAdapterAndData(mDatas);
            } else {
                // A refresh re-enables paging and replaces the contents of the same mDatas list
                // object rather than swapping the list.
                hasNoMore = false;
                mDatas.clear();
                mDatas.addAll(pageDatas);
                bindAdapterAndData(mDatas);
            }
            mAdapter.notifyDataSetChanged();
            mRecycler.hideMoreProgress();

            if (mDatas.size() > 0) {
                // The last item's id becomes the next cursor, so after appending items ending at
                // id "121", loadMore asks with "<121".
                minId = mDatas.get(mDatas.size() - 1).id;
            }
        }
    }

    protected abstract void bindAdapterAndData(List<T> datas);

    @Override
    public void onResponseError(ApiRequest<ResList<T>> request, ApiResponse<ResList<T>> data) {
        // The list is emptied only when the request came through onRefresh(true).
        if (isOnErrorClearData) {
            if (mDatas != null) {
                mDatas.clear();
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
        isOnErrorClearData = false;
        // Error responses stop the loading-more state and hide both spinners, so the list can
        // request again.
        if (mRecycler.isLoadingMore()) {
            mRecycler.setLoadingMore(false);
        }
        mRecycler.hideProgress();
        mRecycler.hideMoreProgress();
    }

    @Override
    public void onError(ApiRequest<ResList<T>> request, String errMsg) {
        if (isOnErrorClearData) {
            if (mDatas != null) {
                mDatas.clear();
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
        isOnErrorClearData = false;
        // Unlike onResponseError, this path also shows the error text as a toast when it is not
        // empty.
        if (!TextUtils.isEmpty(errMsg)) {
            ToastUtil.shortToast(errMsg);
        }
        if (mRecycler.isLoadingMore()) {
            mRecycler.setLoadingMore(false);
        }
        mRecycler.hideProgress();
        mRecycler.hideMoreProgress();
    }

    protected long getCacheTime() {
        // No caching by default; subclasses override this to pass a cache time to BaseApi.
        return 0;
    }

    public boolean canDismiss(int position) {
        return true;
    }

    public void onDismiss(RecyclerView recyclerView, int[] reverseSortedPositions) {
        for (int position : reverseSortedPositions) {
            // setSkipNext(true) is called once for each dismissed position.
            mSparseAnimator.setSkipNext(true);
        }
    }

    protected void clearListData(List list) {
        if (list != null) {
            list.clear();
        }
    }

    protected void cancleCurrentRequest() {
        // Clearing the flag means a later error no longer empties the list on behalf of an earlier
        // onRefresh(true).
        isOnErrorClearData = false;
        if (mGetDataRequest != null) {
            mGetDataRequest.cancel();
        }
    }

}
