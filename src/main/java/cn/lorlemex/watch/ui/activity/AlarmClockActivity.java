/*
 * Shows the current watch's alarms and keeps them in step with the server: BaseRecyclerListHelper
 * fetches the list with payload and getApiResponseType, and bindAdapterAndData fills
 * mAlarmClockItemList, records it as JSON in preJson and sorts it. Adding and editing happen in
 * ModifyAlarmClockActivity, which gets the whole list and hands back a replacement through
 * onActivityResult. On leaving by back or the title's left button, saveData serialises the list
 * again and uploads it through the presenter only if the JSON differs from preJson. After a
 * successful upload, setSucceed pushes the soonest open alarm's time to DeviceManager, and
 * isLoadedData holds back adding and saving until one load has succeeded.
 */
package cn.lorlemex.watch.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lorlemex.netapi.ApiRequest;
import cn.lorlemex.netapi.ApiResponse;
import cn.lorlemex.netapi.ParamBuild;
import cn.lorlemex.netapi.model.BaseData;
import cn.lorlemex.netapi.model.ResList;
import cn.lorlemex.superrecyclerview.SuperRecyclerView;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.UserManager;
import cn.lorlemex.watch.helper.BaseRecyclerListHelper;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.model.AlarmClockItem;
import cn.lorlemex.watch.model.Device;
import cn.lorlemex.watch.ui.adapter.AlarmClockAdapter;
import cn.lorlemex.watch.ui.base.BaseNavTitleActivity;
import cn.lorlemex.watch.ui.base.BaseRecyclerAdapter;
import cn.lorlemex.watch.ui.presenter.AlarmClockPresenter;
import cn.lorlemex.watch.ui.view.IAlarmClockView;
import cn.lorlemex.watch.util.DensityUtil;
import cn.lorlemex.watch.util.IsOpenUtil;
import cn.lorlemex.watch.util.PosterUtil;
import cn.lorlemex.watch.util.ResUtil;
import cn.lorlemex.watch.util.ToastUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Description: 手表闹钟
 */
public class AlarmClockActivity extends BaseNavTitleActivity implements
        BaseRecyclerListHelper.HelperCallback<AlarmClockItem>, BaseRecyclerAdapter.OnRecyclerItemClickListener, IAlarmClockView {
    /**
     * onActivityResult never checks the request code, and item edits are also started with this
     * code, so both codes are handled the same way.
     */
    public static final int REQUEST_CODE_ADD = 2001;//添加请求
    public static final int REQUEST_CODE_MODIFY = 2002;//修改请求
    /**
     * Only bindAdapterAndData sets this to true. Until then the add buttons show a hint, and
     * saveData does nothing, so a list that was never loaded is not uploaded.
     */
    public boolean isLoadedData = false;
    @Bind(R.id.recycler_view)
    SuperRecyclerView mRecyclerView;
    @Bind(R.id.view_error_net)
    View mErrorNetView;//网络错误显示view
    /**
     * This view sits inside the recycler's empty view and is looked up in onCreate rather than
     * bound by annotation.
     */
    ImageView mIvAdd;//添加新的闹钟
    /**
     * 列表帮助
     */
    private BaseRecyclerListHelper<BaseData> mRecyclerListHelper;
    private AlarmClockAdapter mAdapter;
    /**
     * The adapter receives this list, and the code refills it in place instead of replacing it,
     * then calls notifyDataSetChanged to redraw.
     */
    private ArrayList<AlarmClockItem> mAlarmClockItemList = new ArrayList<AlarmClockItem>();

    private AlarmClockPresenter mPresenter = new AlarmClockPresenter(this);
    /**
     * Holds the JSON of the list as last loaded or returned from an edit, and "[]" for an empty
     * list. saveData compares against it to skip uploads when nothing changed.
     */
    private String preJson = "[]";
    /**
     * Taken once at creation, whereas payload reads DeviceManager.curDevice afresh on every
     * request.
     */
    private Device mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUseDefaultPaddTop(true);
        super.setContentView(R.layout.activity_alarm_clock);
        ButterKnife.bind(this);
        initTitleView();

        mDevice = DeviceManager.curDevice;

        // With clipToPadding off, items scroll into the top padding, which is the base content
        // padding less 44dp, and the bottom padding is 34dp.
        mRecyclerView.getRecyclerView().setClipToPadding(false);
        mRecyclerView.getRecyclerView().setPadding(mRecyclerView.getRecyclerView().getPaddingLeft(),
                mContentViewPaddTop - DensityUtil.dip2px(44),
                mRecyclerView.getRecyclerView().getPaddingRight(),
                DensityUtil.dip2px(34));
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mRecyclerView.getSwipeToRefresh()
                .getLayoutParams();
        // Moves the pull-to-refresh container 45dp down so it starts below the title bar.
        layoutParams.topMargin = DensityUtil.dip2px(45);
        mRecyclerView.getSwipeToRefresh().setLayoutParams(layoutParams);
        mRecyclerView.requestLayout();

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mAdapter = new AlarmClockAdapter(mAlarmClockItemList, this);
        // Each override calls super first so the helper's own handling still runs. After that a
        // transport error shows the network-error view, and any server reply, good or bad, hides
        // it.
        mRecyclerListHelper = new BaseRecyclerListHelper<BaseData>(this, mRecyclerView, layoutManager, mAdapter, true, true, this) {
            @Override
            public void onError(ApiRequest request, String errMsg) {
                super.onError(request, errMsg);
                try {//显示网络错误视图
                    if (mErrorNetView != null) {
                        mErrorNetView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseError(ApiRequest request, ApiResponse data) {
                super.onResponseError(request, data);
                try {//隐藏网络错误视图
                    if (mErrorNetView != null) {
                        mErrorNetView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseSuccess(ApiRequest request, ApiResponse data) {
                super.onResponseSuccess(request, data);
                try {//隐藏网络错误视图
                    if (mErrorNetView != null) {
                        mErrorNetView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        mAdapter.setOnRecyclerItemClickListener(this);

        // Unlike the title's add button, this listener does not count open alarms before it opens
        // the editor.
        mIvAdd = (ImageView) mRecyclerView.getEmptyView().findViewById(R.id.iv_add);
        // The whole list comes back in one response, so paging is switched off.
        mRecyclerView.disableLoadingMore();
        mIvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoadedData) {
                    ToastUtil.shortToast(R.string.alarm_clock_add_hint);
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), ModifyAlarmClockActivity.class);
                intent.putExtra(ModifyAlarmClockActivity.EXTRA_KEY_TYPE, ModifyAlarmClockActivity.TYPE_ADD);
                intent.putExtra(ModifyAlarmClockActivity.EXTRA_KEY_DATAS, mAlarmClockItemList);
                startActivityForResult(intent, REQUEST_CODE_ADD);
            }
        });
        // Pull-to-refresh stays off until bindAdapterAndData turns it on for an empty list.
        mRecyclerView.getSwipeToRefresh().setEnabled(false);
        mErrorNetView.setVisibility(View.GONE);
    }

    private void initTitleView() {
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.alarm_clock));
        mTitleLayout.setRightTxtBtn(ResUtil.getString(R.string.add));
        mTitleLayout.setRightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoadedData) {
                    ToastUtil.shortToast(R.string.alarm_clock_add_hint);
                    return;
                }

                //检查是否能再添加了
                int isOpenCount = 0;
                for (AlarmClockItem item :
                        mAlarmClockItemList) {
                    if (IsOpenUtil.isOpen(item.isOpen)) {
                        isOpenCount++;
                    }
                }
                if (isOpenCount >= 5) {
                    ToastUtil.shortToast(R.string.add_open_item_out_size);
                    return;
                }

                Intent intent = new Intent(getApplicationContext(), ModifyAlarmClockActivity.class);
                intent.putExtra(ModifyAlarmClockActivity.EXTRA_KEY_TYPE, ModifyAlarmClockActivity.TYPE_ADD);
                intent.putExtra(ModifyAlarmClockActivity.EXTRA_KEY_DATAS, mAlarmClockItemList);
                startActivityForResult(intent, REQUEST_CODE_ADD);
            }
        });
        // The add button stays hidden until a non-empty list loads or comes back from the editor.
        mTitleLayout.hideRightBtn();
        mTitleLayout.setLeftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish only schedules the close, so saveData still runs afterwards with the list
                // and presenter intact.
                AlarmClockActivity.this.finish();
                AlarmClockActivity.this.saveData();
            }
        });
    }

    /**
     * This does nothing before the first load. Otherwise it sends the list as JSON only when it
     * differs from the preJson snapshot.
     */
    private void saveData() {
        if (isLoadedData) {
            String result = "[]";
            if (mAlarmClockItemList.size() == 0) {
                result = "[]";
            } else {
                // Only fields marked with @Expose are written. This builder uses the same settings
                // as the one that made preJson, so an unchanged list gives an identical string.
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                result = gson.toJson(mAlarmClockItemList);
            }
            if (!result.equals(preJson)) {
                mPresenter.set(result);//保存数据
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Saves after the default back handling, as the title's left button also does.
        super.onBackPressed();
        saveData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    /**
     * Description: 重连网络
     */
    @OnClick(R.id.iv_err_net)
    public void ivErrNetClick() {
        // Hides the error view, shows the refresh spinner and asks the helper to request the list
        // again.
        mErrorNetView.setVisibility(View.GONE);
        mRecyclerView.getSwipeToRefresh().setRefreshing(true);
        mRecyclerListHelper.onRefresh();
    }

    @Override
    public ParamBuild payload() {
        // With no device selected this shows a toast, stops the progress indicator and returns
        // null. Otherwise it asks for the "MutiAlarm" setting of the current user and device.
        ParamBuild payload = null;
        if (DeviceManager.curDevice == null) {
            ToastUtil.shortToast(R.string.please_select_device);
            mRecyclerView.hideProgress();
        } else {
            payload = PosterUtil.getParamBuild()
                    .add("cmd", "WatchSetting.getByType")
                    .add("type", "MutiAlarm")
                    .add("ownerUserId", UserManager.getUserId())
                    .add("deviceId", DeviceManager.curDevice.deviceId);
        }
        return payload;
    }

    @Override
    public void bindAdapterAndData(List<AlarmClockItem> mDatas) {
        isLoadedData = true;
        mAlarmClockItemList.clear();
        mAlarmClockItemList.addAll(mDatas);
        // The list holds the same item objects, so this loop also updates the list. A week of "0",
        // null or "" gives isRepeat 0, a one-shot alarm whose time is in epoch seconds, while
        // "1,3" gives 1, a weekly alarm whose time is "HH:mm".
        for (AlarmClockItem item :
                mDatas) {
            if ("0".equals(item.week) || TextUtils.isEmpty(item.week)) {
                item.isRepeat = 0;
            } else {
                item.isRepeat = 1;
            }
        }
        if (mAlarmClockItemList.size() == 0) {
            preJson = "[]";
            mTitleLayout.hideRightBtn();
            mRecyclerView.getSwipeToRefresh().setEnabled(true);
        } else {
            // The snapshot is taken before sorting. Reordering, or a past one-shot alarm closed by
            // getNearestTime during the sort, can make the next saveData JSON differ and trigger
            // an upload.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            preJson = gson.toJson(mAlarmClockItemList);
            mTitleLayout.showRightBtn();
            mRecyclerView.getSwipeToRefresh().setEnabled(false);
        }
        toSortList(mAlarmClockItemList);//对闹钟列表进行排序
        mAdapter.setItemDataList(mAlarmClockItemList);
        //设置闹钟的最近闹钟
        try {
            if (mDevice != null && mAlarmClockItemList == null) {
                DeviceManager.setClockNextTime(mDevice.deviceId, 0);
            } else if (mDevice != null && mAlarmClockItemList.size() > 0) {//在开启状态下选择循环模式下取第一个非关闭的闹钟设置为手表闹钟
                AlarmClockItem alarmClockItem = mAlarmClockItemList.get(0);
                if (!IsOpenUtil.isOpen(alarmClockItem.isOpen)) {
                    DeviceManager.setClockNextTime(mDevice.deviceId, 0);
                } else {
                    try {
                        // Turns minutes since the epoch into seconds, so 28,333,333 minutes
                        // becomes 1,699,999,980.
                        DeviceManager.setClockNextTime(mDevice.deviceId, getNearestTime(alarmClockItem) * 60);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (mDevice != null && mAlarmClockItemList.size() == 0) {
                DeviceManager.setClockNextTime(mDevice.deviceId, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAdapter.notifyDataSetChanged();
        mRecyclerListHelper.setHasNoMore(false);
    }

    /**
     * Description: 对闹钟列表进行排序
     *
     * @param mAlarmClockItemList
     */
    public void toSortList(ArrayList<AlarmClockItem> mAlarmClockItemList) {
        // Sorts open alarms before closed ones, and open alarms by nearest time, earliest first.
        // On a tie, a one-shot alarm goes before a repeating one, and closed pairs compare equal
        // so their order is kept.
        Collections.sort(mAlarmClockItemList, new Comparator<AlarmClockItem>() {
            @Override
            public int compare(AlarmClockItem lhs, AlarmClockItem rhs) {
                // An item whose time cannot be computed counts as 0, so among open alarms it sorts
                // first.
                long lTime = 0l;
                try {
                    lTime = getNearestTime(lhs);
                } catch (Exception e) {
                }
                long rTime = 0l;
                try {
                    rTime = getNearestTime(rhs);
                } catch (Exception e) {
                }
                if (lhs == null || rhs == null) {
                    return 0;
                }
                if (!IsOpenUtil.isOpen(lhs.isOpen) && IsOpenUtil.isOpen(rhs.isOpen)) {
                    return 1;
                } else if (IsOpenUtil.isOpen(lhs.isOpen) && !IsOpenUtil.isOpen(rhs.isOpen)) {
                    return -1;
                } else if (IsOpenUtil.isOpen(lhs.isOpen) && IsOpenUtil.isOpen(rhs.isOpen)) {
                    if ((lTime - rTime) > 0) {
                        return 1;
                    } else if ((lTime - rTime) == 0) {//返回值为0，的时候，通过重复模式进行排序，01>非重复模式，10<非重复模式
                        if (lhs.isRepeat == 0 && rhs.isRepeat == 1) {
                            return -1;
                        } else if (lhs.isRepeat == 1 && rhs.isRepeat == 0) {
                            return 1;
                        } else {
                            return 0;
                        }
                    } else {
                        return -1;
                    }
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Description: 按分钟为精度获得距离现在闹钟最近的时间
     *
     * @param alarmClockItem
     * @return 某个时刻距离 1970.01.01 00：00：00的分钟数
     * @throws NumberFormatException 当闹钟模式是重复模式，并且周期设置为空（理论不会发生，但是预防出错）
     */
    public long getNearestTime(AlarmClockItem alarmClockItem) throws NumberFormatException {
        // Returns minutes since the epoch. For an open one-shot alarm whose minute is now or
        // already past, it also sets isOpen to "0", and it does this even when called during
        // sorting.
        long rValue;
        if (alarmClockItem.isRepeat == 0) {
            // For example, time "1700000000" gives 1,700,000,000,000 ms and 28,333,333 minutes. A
            // null or non-numeric time throws NumberFormatException straight from Long.valueOf.
            long time = Long.valueOf(alarmClockItem.time) * 1000l;
            if (System.currentTimeMillis() / (1000 * 60) >= (time / (1000 * 60)) && IsOpenUtil.isOpen(alarmClockItem.isOpen)) {
                alarmClockItem.isOpen = "0";
            }
            rValue = (time / (1000 * 60));
        } else {
            try {
                Calendar c = Calendar.getInstance();
                long resultTime = 0;
                int today = c.get(Calendar.DAY_OF_YEAR);
                int year = c.get(Calendar.YEAR);
                // Here time is "HH:mm", and seconds and milliseconds remain at the current values,
                // but dividing into minutes later drops them.
                String[] clockTime = alarmClockItem.time.split(":");
                c.set(Calendar.HOUR_OF_DAY, Integer.valueOf(clockTime[0]));
                c.set(Calendar.MINUTE, Integer.valueOf(clockTime[1]));
                String[] week = alarmClockItem.week.split(",");
                int cDay = 0;

                // Maps Calendar's Sunday=1…Saturday=7 to the week field's Monday=1…Sunday=7.
                if (c.get(Calendar.DAY_OF_WEEK) == 1) {
                    cDay = 7;
                } else {
                    cDay = c.get(Calendar.DAY_OF_WEEK) - 1;
                }

                // The check only fires for input such as ","; an empty string still splits into
                // one element and fails in Integer.valueOf instead.
                if (week.length == 0) throw new NumberFormatException();
                for (String r :
                        week) {
                    // Each weekday starts again from today at the alarm time, in today's year even
                    // when an earlier weekday went on into January.
                    c.set(Calendar.YEAR, year);
                    c.set(Calendar.DAY_OF_YEAR, today);
                    int rInt = Integer.valueOf(r);

                    // A later weekday moves forward by the difference, and an earlier weekday by
                    // the difference plus 7. For example, on a Wednesday (cDay 3) with week "1,5",
                    // day 1 gives +5 (Monday) and day 5 gives +2 (Friday), so Friday wins.
                    if (rInt - cDay > 0) {
                        c.add(Calendar.DAY_OF_YEAR, rInt - cDay);
                    } else if (rInt - cDay == 0) {
                        // On the same weekday the alarm stays today unless its minute has already
                        // passed. An alarm set for the current minute still counts as today.
                        if (c.getTimeInMillis() / (1000 * 60) < System.currentTimeMillis() / (1000 * 60)) {
                            c.add(Calendar.DAY_OF_YEAR, rInt - cDay + 7);
                        }
                    } else {
                        c.add(Calendar.DAY_OF_YEAR, rInt - cDay + 7);
                    }

                    // resultTime 0 marks that no candidate has been stored yet. After that the
                    // earliest minute wins.
                    if (resultTime == 0) {
                        resultTime = c.getTimeInMillis();
                    } else if (c.getTimeInMillis() / (1000 * 60) <= resultTime / (1000 * 60)) {
                        resultTime = c.getTimeInMillis();
                    }
                }
                rValue = resultTime / (1000 * 60);
            } catch (Exception e) {
                // Any failure, such as a missing ":" part, a bad number or a null week, is
                // rethrown as NumberFormatException.
                throw new NumberFormatException();
            }
        }
        return rValue;
    }

    @Override
    public Type getApiResponseType() {
        // The anonymous TypeToken subclass keeps the full generic type, so Gson can parse the
        // reply as a list of AlarmClockItem.
        return new TypeToken<ApiResponse<ResList<AlarmClockItem>>>() {
        }.getType();
    }

    @Override
    public void onItemClick(int position) {
        // Opens the editor with the whole list and the tapped position. The edited list comes back
        // through onActivityResult.
        Intent intent = new Intent(getApplicationContext(), ModifyAlarmClockActivity.class);
        intent.putExtra(ModifyAlarmClockActivity.EXTRA_KEY_TYPE, ModifyAlarmClockActivity.TYPE_MODIFY);
        intent.putExtra(ModifyAlarmClockActivity.EXTRA_KEY_DATAS, mAlarmClockItemList);
        intent.putExtra(ModifyAlarmClockActivity.EXTRA_KEY_MODIFY_POSITION, position);
        startActivityForResult(intent, REQUEST_CODE_ADD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            // The editor returns the full list under "data". Its contents replace the list in
            // place, which is then sorted and redrawn.
            ArrayList<AlarmClockItem> alarmClockItems = (ArrayList<AlarmClockItem>) data.getSerializableExtra("data");
            if (alarmClockItems != null) {
                mAlarmClockItemList.clear();
                mAlarmClockItemList.addAll(alarmClockItems);
                toSortList(mAlarmClockItemList);
                mAdapter.notifyDataSetChanged();
            }
            if (mAlarmClockItemList.size() == 0) {
                preJson = "[]";
                mTitleLayout.hideRightBtn();
                mRecyclerView.getSwipeToRefresh().setEnabled(true);
            } else {
                // Resetting preJson to the returned list makes saveData treat it as already
                // stored, so it uploads only if something changes later.
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                preJson = gson.toJson(mAlarmClockItemList);
                mTitleLayout.showRightBtn();
                mRecyclerView.getSwipeToRefresh().setEnabled(false);
            }
        }
    }

    @Override
    public void setFailure() {
    }

    @Override
    public void setSucceed() {
        try {
            if (mDevice != null && mAlarmClockItemList == null) {
                DeviceManager.setClockNextTime(mDevice.deviceId, 0);
            } else if (mDevice != null && mAlarmClockItemList.size() > 0) {//在开启状态下取第一个非关闭的闹钟设置为手表闹钟
                // Sorts again before reading index 0, because edits since the last load may have
                // changed which alarm comes soonest.
                toSortList(mAlarmClockItemList);
                AlarmClockItem alarmClockItem = mAlarmClockItemList.get(0);
                if (!IsOpenUtil.isOpen(alarmClockItem.isOpen)) {
                    DeviceManager.setClockNextTime(mDevice.deviceId, 0);
                } else {
                    try {
                        DeviceManager.setClockNextTime(mDevice.deviceId, getNearestTime(alarmClockItem) * 60);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (mDevice != null && mAlarmClockItemList.size() == 0) {
                DeviceManager.setClockNextTime(mDevice.deviceId, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
