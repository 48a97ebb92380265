/*
 * Drives a paged SuperRecyclerView list. Pull-to-refresh calls onRefresh and the more listener
 * calls onMoreAsked; each path asks the HelperCallback for request parameters and sends them
 * through BaseApi with this object as the listener. Responses arrive at onResponseSuccess, which
 * replaces the shared mDatas on a refresh or appends to it on a load-more, then hands the list to
 * the callback and notifies the adapter. Paging is keyed by minId, the id of the last row held.
 * The recycler's loading-more flag is what tells a response which kind of request it answers.
 */
package cn.lorlemex.watch.helper;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.lorlemex.netapi.ApiRequest;
import cn.lorlemex.netapi.ApiResponse;
import cn.lorlemex.netapi.BaseApi;
import cn.lorlemex.netapi.ParamBuild;
import cn.lorlemex.netapi.listener.ApiListener;
import cn.lorlemex.netapi.model.BaseData;
import cn.lorlemex.netapi.model.ResList;
import cn.lorlemex.superrecyclerview.OnMoreListener;
import cn.lorlemex.superrecyclerview.SuperRecyclerView;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.util.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaseRecyclerListHelper<T extends BaseData> implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener, ApiListener<ResList<T>> {

    /**
     * Accumulated rows across all pages: a refresh clears and refills this list, a load-more
     * appends to it, and the same list object is passed to bindAdapterAndData every time.
     */
    private List<T> mDatas = Collections.synchronizedList(new ArrayList<T>());
    protected SuperRecyclerView mRecycler;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter<? extends RecyclerView.ViewHolder> mAdapter;
    protected BaseRecyclerListHelper.HelperCallback<T> mHelperCallback;
    protected final Activity mActivity;


    /**
     * Set true when a load-more page comes back empty, after which onMoreAsked only hides the
     * footer progress instead of sending a request. A successful refresh resets it to false.
     */
    protected boolean hasNoMore = false;
    private boolean isAutoLoadNew = true;
    /**
     * Passed unchanged to every BaseApi.requestApi call; it defaults to 0.
     */
    private long mCacheTime = 0;
    /**
     * The most recently sent request, kept so cancleCurrentRequest can cancel it; each new load
     * overwrites it.
     */
    protected ApiRequest mGetDataRequest;
    /**
     * Id of the last row in mDatas after a non-empty success; it stays null until then.
     */
    protected String minId;

    /**
     * Wires the recycler to this helper, then starts a refresh at once, but only when auto loading
     * is on and the adapter is null or empty.
     */
    public BaseRecyclerListHelper(Activity activity,

                                  SuperRecyclerView mRecycler, RecyclerView.LayoutManager mLayoutManager,
                                  RecyclerView.Adapter<? extends RecyclerView.ViewHolder> mAdapter,
                                  boolean isAutoLoadNew, HelperCallback callback) {
        this.mRecycler = mRecycler;
        this.mLayoutManager = mLayoutManager;
        this.mAdapter = mAdapter;
        this.isAutoLoadNew = isAutoLoadNew;
        mHelperCallback = callback;
        mActivity = activity;
        // Must run before any load so the recycler already has its adapter and listeners when a
        // response arrives.
        initRecyclerList();
        if (isAutoLoadNew() && hasNoData()) {
            onRefresh();//仅在自动请求获取数据且当前无数据时才进行刷新
            // Shown only when a refresh was started; its response hides it.
            mRecycler.showProgress();
        }
    }

    /**
     * Works like the first constructor, but also seeds hasNoMore and explicitly hides the progress
     * view when no refresh is started.
     */
    public BaseRecyclerListHelper(Activity activity,

                                  SuperRecyclerView mRecycler, RecyclerView.LayoutManager mLayoutManager,
                                  RecyclerView.Adapter<? extends RecyclerView.ViewHolder> mAdapter,
                                  boolean isAutoLoadNew, boolean hasNoMore, HelperCallback callback) {
        this.mRecycler = mRecycler;
        this.mLayoutManager = mLayoutManager;
        this.mAdapter = mAdapter;
        this.isAutoLoadNew = isAutoLoadNew;
        this.mHelperCallback = callback;
        // A true value here suppresses load-more requests until a successful refresh resets the
        // flag.
        this.hasNoMore = hasNoMore;
        mActivity = activity;
        initRecyclerList();
        if (isAutoLoadNew() && hasNoData()) {
            onRefresh();//仅在自动请求获取数据且当前无数据时才进行刷新
            mRecycler.showProgress();
        } else {
            mRecycler.hideProgress();
        }
    }

    public void setHasNoMore(boolean hasNoMore) {
        this.hasNoMore = hasNoMore;
    }

    /**
     * 初始化列表
     */
    private void initRecyclerList() {
        mRecycler.setLayoutManager(mLayoutManager);
        mRecycler.setAdapter(mAdapter);
        mRecycler.setRefreshListener(this);
        mRecycler.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        mRecycler.setupMoreListener(this, 1);
        if (mRecycler != null && mRecycler.getProgressView() != null) {
            // Looks up the loading ImageView inside the progress view, gives it the themed
            // background and casts that background to AnimationDrawable; any other drawable type
            // would throw a ClassCastException here.
            final ImageView ivLoading = (ImageView) mRecycler.getProgressView().findViewById(R.id.iv_loading);
            if (ivLoading != null) {
                ivLoading.setBackgroundResource(ThemeHelper.getMipmapByDefaultMipmap(R.drawable.loading));
                final AnimationDrawable animationDrawable = (AnimationDrawable) ivLoading.getBackground();
                // The start call is posted to the view's message queue, so it runs on the UI
                // thread after the current pass completes.
                ivLoading.post(new Runnable() {
                    @Override
                    public void run() {
                        animationDrawable.start();
                    }
                });
            }
        }
    }

    /**
     * 当前是否没有数据
     */
    protected boolean hasNoData() {
        // A null adapter also counts as empty, so the constructors would still attempt a refresh
        // in that case.
        return mAdapter == null || mAdapter.getItemCount() == 0;
    }


    /**
     * 是否自动刷新请求数据
     */
    public boolean isAutoLoadNew() {
        return isAutoLoadNew;
    }

    /**
     * 设置是否自动刷新请求数据
     */
    public void setIsAutoLoadNew(boolean isAutoLoadNew) {
        this.isAutoLoadNew = isAutoLoadNew;
    }

    @Override
    public void onRefresh() {
        loadNew();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // The scroll arguments are ignored; the decision rests only on hasNoMore.
        if (hasNoMore) {
            mRecycler.hideMoreProgress();
        } else {
            loadMore();
        }
    }

    /**
     * 加载更多
     */
    protected void loadMore() {
        // A null payload means no request is sent and the loading-more flag is left unchanged.
        ParamBuild params = mHelperCallback.payload();
        if (params != null) {
            // For example, a minId of "31" produces idCompare "<31". With no minId yet, no filter
            // is added.
            if (!TextUtils.isEmpty(minId)) {
                params.add("idCompare", "<" + minId);
            }
            mGetDataRequest = BaseApi.requestApi(params, this, getCacheTime());
            // Marks the request as a load-more, so onResponseSuccess appends the page instead of
            // replacing the rows.
            mRecycler.setLoadingMore(true);
        }
    }

    /**
     * 刷新
     */
    protected void loadNew() {
        mRecycler.showProgress();
        ParamBuild params = mHelperCallback.payload();
        if (params != null) {
            // When minId is set, idCompare is sent with an empty value instead of the "<id" filter
            // that load-more uses.
            if (!TextUtils.isEmpty(minId)) {
                params.add("idCompare", "");
            }
            mGetDataRequest = BaseApi.requestApi(params, this, getCacheTime());
            // Clearing the flag routes the response into the replace branch of onResponseSuccess.
            mRecycler.setLoadingMore(false);
        }
    }


    /**
     * Supplies the parts that vary per list: the request parameters, how the accumulated rows
     * reach the adapter, and the type used to parse a ResList<T> response.
     */
    public interface HelperCallback<T extends BaseData> {
        /**
         * 封装参数
         *
         * @return 表单中参数对象
         */
        public ParamBuild payload();

        /**
         * 绑定适配器加载数据
         *
         * @param datas 当前加载的数据
         */
        public void bindAdapterAndData(List<T> datas);

        /**
         * Forwarded unchanged by this helper's getApiResponseType.
         */
        public Type getApiResponseType();
    }

    @Override
    public void onResponseSuccess(ApiRequest<ResList<T>> request, ApiResponse<ResList<T>> data) {
        // Any exception is printed and swallowed, leaving the rows and progress views as they were
        // at the failure point.
        try {
            if (mActivity == null)
                return;
            ResList<T> res = data.getRes();
            List<T> pageDatas = res.getDatas();
            if (mDatas == null) {
                mDatas = new ArrayList<T>();
            }
            if (pageDatas == null) {
                pageDatas = new ArrayList<T>();
            }
            // True means this page follows the rows already held, so it is appended rather than
            // replacing them.
            if (mRecycler.isLoadingMore()) {
                mRecycler.setLoadingMore(false);
                // An empty page ends paging: hasNoMore blocks further load-more requests, the
                // existing rows are rebound unchanged, and notifyDataSetChanged is skipped.
                if (pageDatas.isEmpty()) {
                    hasNoMore = true;
                    mRecycler.hideMoreProgress();
                    mHelperCallback.bindAdapterAndData(mDatas);
                    return;
                }
                mDatas.addAll(pageDatas);
                mHelperCallback.bindAdapterAndData(mDatas);
            } else {
                // A refresh reopens paging and replaces all rows; for example, 20 held rows
                // followed by a 10-row response leave 10.
                hasNoMore = false;
                mDatas.clear();
                mDatas.addAll(pageDatas);
                mHelperCallback.bindAdapterAndData(mDatas);
            }
            mAdapter.notifyDataSetChanged();
            mRecycler.hideMoreProgress();
            // minId follows the last row after every non-empty result. An empty refresh leaves
            // minId at its previous value.
            if (mDatas.size() > 0) {
                minId = mDatas.get(mDatas.size() - 1).id;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponseError(ApiRequest<ResList<T>> request, ApiResponse<ResList<T>> data) {
        // Clears the loading-more flag, hides both progress indicators and re-enables
        // swipe-to-refresh. The rows, hasNoMore and minId are left unchanged, so a later load-more
        // requests the same page again.
        try {
            if (mRecycler.isLoadingMore()) {
                mRecycler.setLoadingMore(false);
            }
            mRecycler.hideProgress();
            mRecycler.hideMoreProgress();
            mRecycler.getSwipeToRefresh().setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(ApiRequest<ResList<T>> request, String errMsg) {
        try {
            // Shows errMsg as a short toast only when it is non-empty, then resets the views the
            // same way onResponseError does.
            if (!TextUtils.isEmpty(errMsg)) {
                ToastUtil.shortToast(errMsg);
            }
            if (mRecycler.isLoadingMore()) {
                mRecycler.setLoadingMore(false);
            }
            mRecycler.hideProgress();
            mRecycler.hideMoreProgress();
            mRecycler.getSwipeToRefresh().setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Type getApiResponseType() {
        return mHelperCallback.getApiResponseType();
    }


    /**
     * Clears only the list that is passed in and ignores null; the helper's private rows are
     * untouched unless that same list is given.
     */
    public void clearListData(List list) {
        if (list != null) {
            list.clear();
        }
    }

    /**
     * Cancels only the latest request; earlier requests whose references were overwritten in
     * mGetDataRequest can no longer be reached here.
     */
    public void cancleCurrentRequest() {
        if (mGetDataRequest != null) {
            mGetDataRequest.cancel();
        }
    }

    public long getCacheTime() {
        return mCacheTime;
    }

    /**
     * Applies to requests sent after this call; requests already sent keep the value they were
     * given.
     */
    public void setCacheTime(long cacheTime) {
        this.mCacheTime = cacheTime;
    }

    public String getMinId() {
        return minId;
    }

    /**
     * Changes the filter that the next load-more sends; a null or empty value means no idCompare
     * filter is added.
     */
    public void setMinId(String minId) {
        this.minId = minId;
    }
}
