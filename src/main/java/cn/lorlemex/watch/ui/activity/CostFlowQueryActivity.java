/*
 * Shows the call-charge and data-usage history of one watch device, and lets the user ask the
 * device to report a fresh charge or data figure. BaseRecyclerListHelper loads the list with the
 * HistoryData.getFlowCostListWithCount command, and each load replaces mDatas after marking
 * entries whose ids are in the per-device read-id cache. A query button sends Watch.queryCostFlow,
 * records the newest id in mLastID and disables both buttons. They come back when a load shows a
 * newer first entry, when a matching CostFlowEvent arrives, or when sending fails. Read ids are
 * merged back into the cache before each pull-to-refresh and when the screen is destroyed.
 */
package cn.lorlemex.watch.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lorlemex.netapi.ApiRequest;
import cn.lorlemex.netapi.ApiResponse;
import cn.lorlemex.netapi.BaseApi;
import cn.lorlemex.netapi.ParamBuild;
import cn.lorlemex.netapi.listener.BaseApiListener;
import cn.lorlemex.netapi.model.ResList;
import cn.lorlemex.netapi.utils.GsonUtil;
import cn.lorlemex.superrecyclerview.SuperRecyclerView;
import cn.lorlemex.watch.AppApplication;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.UserManager;
import cn.lorlemex.watch.event.CostFlowEvent;
import cn.lorlemex.watch.helper.BaseRecyclerListHelper;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.model.CostFlow;
import cn.lorlemex.watch.ui.adapter.CostFlowAdapter;
import cn.lorlemex.watch.ui.base.BaseNavTitleActivity;
import cn.lorlemex.watch.util.DensityUtil;
import cn.lorlemex.watch.util.PosterUtil;
import cn.lorlemex.watch.util.ResUtil;
import cn.lorlemex.watch.util.UserProfileSPUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 流量 和 话费 查询界面
 */
public class CostFlowQueryActivity extends BaseNavTitleActivity implements View.OnClickListener {


    @Bind(R.id.tv_cost_query)
    TextView mTvCallQuery;
    @Bind(R.id.v_flag)
    View mVFlag;
    @Bind(R.id.tv_flow_query)
    TextView mTvFlowQuery;
    @Bind(R.id.tv_send_state)
    TextView mTvSendState;
    @Bind(R.id.recycler_view_data)
    SuperRecyclerView mRecyclerViewData;

    /**
     * Device whose data and read-state cache this screen uses. It can stay null when no device is
     * selected or passed.
     */
    private String mDeviceID;
    /**
     * Owns loading and refreshing of the list; its onRefresh is overridden below so that read
     * marks are saved first.
     */
    private BaseRecyclerListHelper<CostFlow> mBaseRecyclerListHelper;
    /**
     * Built over mDatas, the list that bindAdapterAndData refills on each load.
     */
    private CostFlowAdapter mAdapter;

    /**
     * 缓存数据列表
     */
    private List<CostFlow> mDatas = Collections.synchronizedList(new ArrayList<>());
    /**
     * Id of the newest entry at the moment a query was sent. While it is set, each load compares
     * the new first entry against it to tell that the reply has arrived, and it is cleared once
     * that happens.
     */
    private String mLastID;

    public String getDeviceID() {
        return mDeviceID;
    }

    /**
     * mDeviceID must be settled before initRecyclerView, since the request parameters and the
     * read-cache key read it. Views must be bound before initTitle and initRecyclerView use them.
     * Example: selected device "A" with extra "B" gives "B", no extra gives "A", and no selection
     * with no extra leaves null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_cost_flow_query);

        // 设置当前选中的设备
        if (DeviceManager.curDevice != null) {
            mDeviceID = DeviceManager.curDevice.deviceId;
        }

        // 根据传递的参数，适时改变
        String deviceId = getIntent().getStringExtra("deviceId");
        // The extra overrides the selected device when none is selected or the ids differ.
        if (!TextUtils.isEmpty(deviceId)) {
            if (DeviceManager.curDevice == null
                    || !deviceId.equals(DeviceManager.curDevice.deviceId)) {
                mDeviceID = deviceId;
            }
        }

        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initTitle();
        initRecyclerView();
    }

    /**
     * Load-more is turned off, so the list is only ever reloaded as a whole.
     */
    private void initRecyclerView() {
        // The refreshing spinner is switched on through post, so the call runs from the view's
        // message queue after layout rather than directly inside onCreate.
        mRecyclerViewData.getSwipeToRefresh().post(new Runnable() {
            @Override
            public void run() {
                mRecyclerViewData.getSwipeToRefresh().setRefreshing(true);
            }
        });

        mRecyclerViewData.setLoadingMore(false);
        mRecyclerViewData.disableLoadingMore();

        mAdapter = new CostFlowAdapter(mDatas, mRecyclerViewData);

        mBaseRecyclerListHelper = new BaseRecyclerListHelper<CostFlow>(this, mRecyclerViewData,
                new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false), mAdapter, true,
                new BaseRecyclerListHelper.HelperCallback() {
                    @Override
                    public ParamBuild payload() {
                        return PosterUtil.getParamBuild()
                                .add("cmd", "HistoryData.getFlowCostListWithCount")
                                .add("ownerUserId", UserManager.getUserId())
                                .add("deviceId", mDeviceID);
                    }

                    @Override
                    public void bindAdapterAndData(List datas) {
                        // 标记已没有新的话费流量数据
                        UserProfileSPUtils
                                .saveBoolean("Watch::WatchSettingActivity::" + mDeviceID + "::CostFlowHasNew", false);
                        mRecyclerViewData.clearFocus();
                        // 最新一条的id比发送查询前的大，表示已经收到查询结果
                        if (!TextUtils.isEmpty(mLastID) && datas.size() > 0) {
                            // Ids are compared as strings, lexicographically. With mLastID "105"
                            // and a first entry "107", compareTo is negative, so the reply counts
                            // as received; an equal id means nothing newer yet.
                            if (mLastID.compareTo(((CostFlow) datas.get(0)).id) < 0) {
                                mTvSendState.setText("");
                                try {
                                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mTvSendState.getLayoutParams();
                                    // Removes the 18dp top margin that onClick added while
                                    // sending.
                                    layoutParams.topMargin = 0;
                                    mTvSendState.setLayoutParams(layoutParams);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Re-enabling the buttons ends the pending query, and clearing
                                // mLastID stops later loads from repeating this check.
                                mTvCallQuery.setEnabled(true);
                                mTvFlowQuery.setEnabled(true);
                                mLastID = null;
                            }
                        }
                        // 本地缓存的已读id集合(Json)
                        String costFlowReadStateCache = UserProfileSPUtils.getCostFlowReadStateCache(mDeviceID);
                        if (!TextUtils.isEmpty(costFlowReadStateCache)) {
                            // The cache is a JSON set of ids already read on this device. Entries
                            // found there are flagged read; the others keep the flag they were
                            // parsed with.
                            HashSet<String> readStateSet = GsonUtil.fromJson(costFlowReadStateCache, new TypeToken<HashSet<String>>() {
                            }.getType());
                            if (readStateSet != null && datas != null) {
                                List<CostFlow> costFlows = datas;
                                for (CostFlow costFlow : costFlows) {
                                    if (readStateSet.contains(costFlow.id)) {
                                        costFlow.isRead = true;
                                    }
                                }
                            }
                        }

                        // Clear then addAll keeps the same list object, the one the adapter was
                        // built over.
                        CostFlowQueryActivity.this.mDatas.clear();
                        CostFlowQueryActivity.this.mDatas.addAll(datas);
                    }

                    @Override
                    public Type getApiResponseType() {
                        return new TypeToken<ApiResponse<ResList<CostFlow>>>() {
                        }.getType();
                    }
                }) {
            @Override
            public void onRefresh() {
                saveReadState(true);
                super.onRefresh();
            }
        };
    }

    private void initTitle() {
        // 标题栏
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.sim_call_query));

        // Leaving finishes this screen, also finishes a WatchSettingActivity tracked as top of the
        // task, and then starts a new settings screen.
        mTitleLayout.setLeftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                if (AppApplication.mTaskTopActivity instanceof WatchSettingActivity) {
                    AppApplication.mTaskTopActivity.finish();
                }
                startActivity(WatchSettingActivity.class);
            }
        });
    }

    /**
     * EventBus 通知本界面进行刷新界面状态
     */
    public void onEventMainThread(CostFlowEvent event) {
        // Events for other devices, or with no device id, are ignored. For the shown device, new
        // data ends any pending query, so the buttons are re-enabled. The reload goes through the
        // overridden onRefresh, so read marks are saved first.
        if (!TextUtils.isEmpty(event.getDeviceId()) && event.getDeviceId().equals(mDeviceID)) {
            // 刷新服务器接口代表有新流量或新计费数据 更新UI
            mRecyclerViewData.getSwipeToRefresh().post(new Runnable() {
                @Override
                public void run() {
                    mRecyclerViewData.getSwipeToRefresh().setRefreshing(true);
                }
            });

            mTvCallQuery.setEnabled(true);
            mTvFlowQuery.setEnabled(true);
            mBaseRecyclerListHelper.onRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        // saveReadState can run after unbind because it uses only mDatas and mDeviceID, not the
        // bound views. Passing false records every loaded entry as read, so everything listed here
        // shows as read next time.
        super.onDestroy();
        ButterKnife.unbind(this);
        // 保存已读状态缓存
        saveReadState(false);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Same navigation as the title bar's back button: finish, close a top settings screen,
        // start a new one.
        finish();
        if (AppApplication.mTaskTopActivity instanceof WatchSettingActivity) {
            AppApplication.mTaskTopActivity.finish();
        }
        startActivity(WatchSettingActivity.class);
        super.onBackPressed();
    }

    /**
     * Merges this screen's ids into the cached read set for mDeviceID. The stored JSON is parsed,
     * or an empty set is used when nothing is stored or parsing gives null; then the ids are added
     * and the set is written back as JSON.
     */
    private void saveReadState(boolean isRef) {
        if (this.mDatas != null) {
            // 本地缓存的已读id集合(Json)
            String costFlowReadStateCache = UserProfileSPUtils.getCostFlowReadStateCache(mDeviceID);
            Set<String> setCache = null;
            if (!TextUtils.isEmpty(costFlowReadStateCache)) {
                setCache = GsonUtil.fromJson(costFlowReadStateCache, new TypeToken<HashSet<String>>() {
                }.getType());
            }
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            if (setCache == null) {
                setCache = new HashSet<>();
            }
            iteratorAddMethod(setCache, this.mDatas, isRef);
            costFlowReadStateCache = gson.toJson(setCache);
            UserProfileSPUtils.saveCostFlowReadStateCache(mDeviceID, costFlowReadStateCache);
        }
    }

    /**
     * Adds entry ids to setCache in place. With entries 1 (read) and 2 (unread), isRef true adds
     * only "1", while false adds "1" and "2". An id already present is kept once, since the set
     * drops duplicates.
     */
    public static void iteratorAddMethod(Set<String> setCache, List<CostFlow> datas, boolean isRef) {
        // 迭代器添加id缓存
        Iterator<CostFlow> it = datas.iterator();
        while (it.hasNext()) {
            CostFlow costFlow = it.next();
            if (isRef) { // 如果是下拉刷新，只添加isRead 为 true 的
                if (costFlow.isRead) {
                    setCache.add(costFlow.id);
                }
            } else {
                setCache.add(costFlow.id);
            }
        }
    }

    @Override
    @OnClick({R.id.tv_cost_query, R.id.tv_flow_query})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cost_query:
                mTvSendState.setText("正在发送...");
                // The cast is wrapped because layout params that are not MarginLayoutParams would
                // throw ClassCastException; in that case only the 18dp margin is skipped.
                try {
                    ViewGroup.MarginLayoutParams costLayoutParams = (ViewGroup.MarginLayoutParams) mTvSendState.getLayoutParams();
                    costLayoutParams.topMargin = DensityUtil.dip2px(18f);
                    mTvSendState.setLayoutParams(costLayoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                send("cost", "查询话费的请求已发送,请耐心等候.");
                //防止手动多次点击
                mTvCallQuery.setEnabled(false);
                mTvFlowQuery.setEnabled(false);
                break;
            case R.id.tv_flow_query:
                mTvSendState.setText("正在发送...");
                try {
                    ViewGroup.MarginLayoutParams flowLayoutParams = (ViewGroup.MarginLayoutParams) mTvSendState.getLayoutParams();
                    flowLayoutParams.topMargin = DensityUtil.dip2px(18f);
                    mTvSendState.setLayoutParams(flowLayoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                send("flow", "查询流量的请求已发送,请耐心等候.");
                //防止手动多次点击
                mTvCallQuery.setEnabled(false);
                mTvFlowQuery.setEnabled(false);
                break;
        }
    }

    /**
     * Snapshots the newest entry's id, then sends the query command for the given type and device.
     * On success only the status text changes, and the buttons stay disabled until new data shows
     * up. On a transport error or an error response, the status shows failure and both buttons are
     * re-enabled.
     */
    private void send(String type, final String successText) {
        // With an empty list, mLastID keeps its current value, so the arrival check in
        // bindAdapterAndData only runs if it was set earlier.
        if (mDatas != null && mDatas.size() > 0) {
            mLastID = mDatas.get(0).id;
        }
        // 发送查询话费流量的cmd
        ParamBuild paramBuild = PosterUtil.getParamBuild()
                .add("cmd", "Watch.queryCostFlow")
                .add("type", type)
                .add("deviceId", mDeviceID)
                .add("ownerUserId",
                        UserManager.getUserId());

        BaseApi.requestApi(paramBuild, new BaseApiListener<JsonObject>() {

            @Override
            public void onError(ApiRequest<JsonObject> request, String errMsg) {
                super.onError(request, errMsg);
                // A reply after the screen was left has no views to update.
                if (isDestroyed()) {
                    return;
                }
                mTvSendState.setText("发送失败...");
                mTvCallQuery.setEnabled(true);
                mTvFlowQuery.setEnabled(true);
            }

            @Override
            public void onResponseSuccess(ApiRequest<JsonObject> request, ApiResponse<JsonObject> responseData) {
                super.onResponseSuccess(request, responseData);
                if (isDestroyed()) {
                    return;
                }
                mTvSendState.setText(successText);
            }

            @Override
            public void onResponseError(ApiRequest<JsonObject> request, ApiResponse<JsonObject> responseData) {
                super.onResponseError(request, responseData);
                if (isDestroyed()) {
                    return;
                }
                mTvSendState.setText("发送失败...");
                mTvCallQuery.setEnabled(true);
                mTvFlowQuery.setEnabled(true);
            }
        });
    }
}
