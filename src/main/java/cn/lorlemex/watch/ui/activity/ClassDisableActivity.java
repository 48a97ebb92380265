/*
 * Lists a device's timed entries, each either one-off (from and to in seconds) or weekly (HH:mm
 * times plus week days), and keeps them in step with the server. A list helper requests them with
 * payload(), parses them with getApiResponseType() and passes them to bindAdapterAndData, which
 * fills mClassDisableItemList, sorts it and stores its JSON in preJson. Adding or editing opens
 * ModifyClassDisableActivity with the whole list, and its result replaces the local list. saveData
 * sends only a changed list through the presenter; setSucceed then moves the baseline and updates
 * DeviceManager, while setFailure reverts the entry.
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
import android.widget.TextView;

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
import cn.lorlemex.watch.model.ClassDisableItem;
import cn.lorlemex.watch.model.Device;
import cn.lorlemex.watch.ui.adapter.ClassDisableAdapter;
import cn.lorlemex.watch.ui.base.BaseNavTitleActivity;
import cn.lorlemex.watch.ui.base.BaseRecyclerAdapter;
import cn.lorlemex.watch.ui.presenter.ClassDisablePresenter;
import cn.lorlemex.watch.ui.view.IClassDisableView;
import cn.lorlemex.watch.util.DensityUtil;
import cn.lorlemex.watch.util.IsOpenUtil;
import cn.lorlemex.watch.util.PosterUtil;
import cn.lorlemex.watch.util.ResUtil;
import cn.lorlemex.watch.util.ToastUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ClassDisableActivity extends BaseNavTitleActivity implements BaseRecyclerListHelper.HelperCallback<ClassDisableItem>, BaseRecyclerAdapter.OnRecyclerItemClickListener, IClassDisableView {
    @Bind(R.id.recycler_view)
    SuperRecyclerView mRecyclerView;

    @Bind(R.id.tv_hint)
    TextView mTvHint;

    private ClassDisableAdapter mAdapter;

    /**
     * Add image inside the recycler's empty view, looked up in initView; it must be set before
     * setListener attaches its click handler.
     */
    private ImageView mIvAdd;

    private BaseRecyclerListHelper<BaseData> mBaseRecyclerListHelper;

    @Bind(R.id.view_error_net)
    View mErrorNetView;

    /**
     * Passed to the adapter at construction; loads and edit results refill it in place with clear
     * and addAll rather than replacing it.
     */
    private ArrayList<ClassDisableItem> mClassDisableItemList = new ArrayList<>();

    private String preJson = "[]";

    private ClassDisablePresenter mPresenter = new ClassDisablePresenter(this);

    /**
     * Taken from DeviceManager.curDevice at the end of onCreate, so isInClassTime reports against
     * this device even if the current device changes later.
     */
    private Device mDevice;

    /**
     * Stays -1 until saveData runs; setFailure ignores any value outside the list's range.
     */
    private int mCurrentModifyPosition = -1;

    /**
     * 标记是否已经加载了数据
     */
    private boolean isLoadedData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setUseDefaultPaddTop(true);
        super.setContentView(R.layout.activity_class_disable);
        // Binding must come before initTitleView and initView, which use the bound recycler view
        // and error view.
        ButterKnife.bind(this);
        initTitleView();
        initView();
        // setListener uses mIvAdd, which exists only once initView has found it in the empty view.
        setListener();
        mDevice = DeviceManager.curDevice;
    }

    private void setListener() {
        mIvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoadedData) {
                    toModifySchoolHoursActivity();
                }
                else {
                    ToastUtil.shortToast(R.string.class_disable_add_hint);
                }
            }
        });
    }

    @Override
    public ParamBuild payload() {
        // With no device selected there is nothing to ask for, so the spinner is stopped here and
        // null is returned instead of request parameters.
        if (DeviceManager.curDevice == null) {
            ToastUtil.shortToast(R.string.please_select_device);
            mRecyclerView.hideProgress();
            return null;
        }
        return PosterUtil.getParamBuild()
                .add("cmd", "WatchSetting.getByType")
                .add("type", "MutiClasstime")
                .add("ownerUserId", UserManager.getUserId())
                .add("deviceId", DeviceManager.curDevice.deviceId);

    }

    @Override
    public void bindAdapterAndData(List<ClassDisableItem> datas) {
        // Marks the first successful load; adding is refused and saveData sends nothing until this
        // is set.
        isLoadedData = true;
        mClassDisableItemList.clear();
        mClassDisableItemList.addAll(datas);
        // These are the same objects just added to the list, so isRepeat set here shows through
        // it. A week that is non-empty and not "0", e.g. "135", gives 1 (weekly); "", null or "0"
        // give 0 (one-off).
        for (ClassDisableItem item : datas) {
            if (!"0".equals(item.week) && !TextUtils.isEmpty(item.week)) {
                item.isRepeat = 1;
            }
            else {
                item.isRepeat = 0;
            }
        }

        // With no entries the title add button is hidden, leaving the empty view's add image, and
        // pull-to-refresh is enabled; otherwise refresh is turned off and the title button shown.
        if (mClassDisableItemList.size() == 0) {
            preJson = "[]";
            mTitleLayout.hideRightBtn();
            mTvHint.setVisibility(View.GONE);
            mRecyclerView.getSwipeToRefresh().setEnabled(true);
        } else {
            mTvHint.setVisibility(View.GONE);
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation().create();
            // The loaded list becomes the baseline that saveData compares against.
            preJson = gson.toJson(mClassDisableItemList);
            mTitleLayout.showRightBtn();
            mRecyclerView.getSwipeToRefresh().setEnabled(false);
        }
        // Sorting can also switch expired one-off entries off; see toSortList.
        toSortList(mClassDisableItemList);
        mAdapter.setItemDataList(mClassDisableItemList);
        mAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is handled here. A missing list leaves the local one as it was, but the
        // title button, refresh state and baseline below are still reset.
        if (RESULT_OK == resultCode) {
            ArrayList<ClassDisableItem> items = (ArrayList<ClassDisableItem>) data.getSerializableExtra("data");
            if(items != null) {
                mClassDisableItemList.clear();
                mClassDisableItemList.addAll(items);
                toSortList(mClassDisableItemList);
                mAdapter.notifyDataSetChanged();
            }
            // preJson becomes the returned list, so a later saveData sends nothing unless the list
            // changes again.
            if (mClassDisableItemList.size() == 0) {
                mTvHint.setVisibility(View.GONE);
                preJson = "[]";
                mTitleLayout.hideRightBtn();
                mRecyclerView.getSwipeToRefresh().setEnabled(true);
            } else {
                mTvHint.setVisibility(View.GONE);
                Gson gson = new GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation().create();
                preJson = gson.toJson(mClassDisableItemList);
                mTitleLayout.showRightBtn();
                mRecyclerView.getSwipeToRefresh().setEnabled(false);
            }
        }
    }

    /**
     * Orders open entries before closed ones, and open entries by start time, then end time, as
     * "HH:mm" text. While comparing, it switches off one-off entries whose end has passed.
     */
    public void toSortList(ArrayList<ClassDisableItem> classDisableItems) {
        Collections.sort(classDisableItems, new Comparator<ClassDisableItem>() {
            @Override
            public int compare(ClassDisableItem lhs, ClassDisableItem rhs) {
                int result = 0;
                // A null on either side compares equal, so nulls keep no fixed place.
                if (lhs == null || rhs == null) {
                    return result;
                }

                if (!IsOpenUtil.isOpen(lhs.isOpen) && IsOpenUtil.isOpen(rhs.isOpen)) {
                    return 1;
                }
                if (IsOpenUtil.isOpen(lhs.isOpen) && !IsOpenUtil.isOpen(rhs.isOpen)) {
                    return -1;
                }

                // The end is read as seconds and cut to whole minutes, e.g. to "600" gives
                // 600*1000/60000 = 10. An end at or before the current minute switches the entry
                // off; a value that doesn't parse leaves it open.
                if (lhs.isRepeat == 0 && IsOpenUtil.isOpen(lhs.isOpen)) {
                    try {
                        long lhsTime = Long.valueOf(lhs.to) * 1000 / 60000;
                        if (lhsTime <= System.currentTimeMillis() / 60000) {
                            lhs.isOpen = "0";
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (rhs.isRepeat == 0 && IsOpenUtil.isOpen(rhs.isOpen)) {
                    try {
                        long rhsTime = Long.valueOf(rhs.to) * 1000 / 60000;
                        if (rhsTime <= System.currentTimeMillis() / 60000) {
                            rhs.isOpen = "0";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached with both open or both closed; two closed entries, or any pair where one
                // has just expired, compare equal.
                if (!IsOpenUtil.isOpen(lhs.isOpen) || !IsOpenUtil.isOpen(rhs.isOpen)) {
                    return result;
                }

                String leftFrom = lhs.from;
                String rigthFrom = rhs.from;
                // Weekly entries already hold "HH:mm", while one-off ones hold seconds, so only
                // the one-off side is converted before the text comparison.
                if (lhs.isRepeat == 0) {
                    leftFrom = getFormatTiem(lhs.from);
                }

                if (rhs.isRepeat == 0) {
                    rigthFrom = getFormatTiem(rhs.from);
                }

                // Two-digit hours and minutes make text order match time order, e.g. "08:30" <
                // "09:05".
                if (leftFrom.compareTo(rigthFrom) == 0) {
                    String leftTo = lhs.to;
                    String rightTo = rhs.to;
                    if (lhs.isRepeat == 0) {
                        leftTo = getFormatTiem(lhs.to);
                    }
                    if (rhs.isRepeat == 0) {
                        rightTo = getFormatTiem(rhs.to);
                    }
                    result = leftTo.compareTo(rightTo);
                }
                else {
                    result = leftFrom.compareTo(rigthFrom);
                }
                return result;
            }
        });
    }

    /**
     * Pads to two digits, e.g. 5 becomes "05", so the "HH:mm" strings built below compare in time
     * order.
     */
    NumberFormat df = new DecimalFormat("00");

    /**
     * Reads the text as seconds since the epoch and returns its local hour and minute as "HH:mm",
     * e.g. 9 h 5 min gives "09:05". Text that doesn't parse as a long comes back unchanged.
     */
    private String getFormatTiem(String longTime) {
        try {
            long time = Long.valueOf(longTime) * 1000;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            longTime = df.format(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + df.format(calendar.get(Calendar.MINUTE));
        } catch (Exception e) {
            e.printStackTrace();
        }


        return longTime;
    }

    @Override
    public void onItemClick(int position) {
        // A position equal to the size lies past the last entry and is ignored.
        if (mClassDisableItemList == null || mClassDisableItemList.size() == 0 || mClassDisableItemList.size() == position) {
            return;
        }
        Intent intent = new Intent(getApplicationContext(), ModifyClassDisableActivity.class);
        // The whole list goes along with the index, so the editor returns a full list that
        // onActivityResult copies in.
        intent.putExtra(ModifyClassDisableActivity.EXTRA_KEY_DATAS, mClassDisableItemList);
        intent.putExtra(ModifyClassDisableActivity.EXTRA_MODIFY_INDEX, position);
        intent.putExtra(ModifyClassDisableActivity.EXTRA_KEY_TYPE, ModifyClassDisableActivity.TYPE_MODIFY);
        startActivityForResult(intent, 1001);
    }

    @Override
    public Type getApiResponseType() {
        // The anonymous TypeToken subclass keeps the full generic type, so Gson can build
        // ClassDisableItem elements inside ResList inside ApiResponse.
        return new TypeToken<ApiResponse<ResList<ClassDisableItem>>>() {
        }.getType();
    }

    private void toModifySchoolHoursActivity() {
        if (!isLoadedData) {
            ToastUtil.shortToast(R.string.class_disable_add_hint);
        }
        else {
            // Only open entries count toward the limit, so closed ones never block an add.
            int isOpenCount = 0;
            for (ClassDisableItem item : mClassDisableItemList) {
                if (IsOpenUtil.isOpen(item.isOpen)) {
                    ++isOpenCount;
                }
            }

            // Five or more open entries already present refuse the add with a toast.
            if (isOpenCount >= 5) {
                ToastUtil.shortToast(R.string.add_open_class_disable_item_out_size);
            }
            else {
                Intent intent = new Intent(getApplicationContext(), ModifyClassDisableActivity.class);
                intent.putExtra(ModifyClassDisableActivity.EXTRA_KEY_TYPE, ModifyClassDisableActivity.TYPE_ADD);
                intent.putExtra(ModifyClassDisableActivity.EXTRA_KEY_DATAS, mClassDisableItemList);
                startActivityForResult(intent, 1001);
            }
        }
    }

    //初始化title
    private void initTitleView() {
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.class_disable));
        mTitleLayout.setRightTxtBtn(ResUtil.getString(R.string.add));
        // Stays hidden until bindAdapterAndData or onActivityResult finds at least one entry.
        mTitleLayout.hideRightBtn();
        mTitleLayout.setRightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toModifySchoolHoursActivity();
            }
        });
        mTitleLayout.setLeftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mAdapter = new ClassDisableAdapter(mClassDisableItemList, this);
        mBaseRecyclerListHelper = new BaseRecyclerListHelper<BaseData>(ClassDisableActivity.this, mRecyclerView, layoutManager, mAdapter, true, this) {
            @Override
            public void onError(ApiRequest request, String errMsg) {
                super.onError(request, errMsg);
                try {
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
                try {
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
                try {
                    if (mErrorNetView != null) {
                        mErrorNetView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mAdapter.setOnRecyclerItemClickListener(this);

        // With clipToPadding off, items scroll through the top and bottom padding rather than
        // being cut at it.
        mRecyclerView.getRecyclerView().setClipToPadding(false);
        // The top padding is the content view's top offset less 44dp, and the bottom padding is
        // 34dp.
        mRecyclerView.getRecyclerView().setPadding(mRecyclerView.getRecyclerView().getPaddingLeft(),
                mContentViewPaddTop - DensityUtil.dip2px(44),
                mRecyclerView.getRecyclerView().getPaddingRight(),
                DensityUtil.dip2px(34));
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mRecyclerView.getSwipeToRefresh().getLayoutParams();
        layoutParams.topMargin = DensityUtil.dip2px(45);
        mRecyclerView.getSwipeToRefresh().setLayoutParams(layoutParams);
        mRecyclerView.requestLayout();
        // Paging and pull-to-refresh start off; bindAdapterAndData turns refresh back on only when
        // the list is empty.
        mRecyclerView.disableLoadingMore();
        mRecyclerView.getSwipeToRefresh().setEnabled(false);


        // Found inside the empty view, not the activity layout, so it is on screen only while the
        // list has no entries.
        mIvAdd = (ImageView) mRecyclerView.getEmptyView().findViewById(R.id.iv_add);
        // The retry view starts hidden and only a request error shows it.
        mErrorNetView.setVisibility(View.GONE);
    }

    /**
     * The position is stored first so a failed save can undo that entry's toggle. The request, and
     * the loading dialog its answer dismisses, go only after a load and only if the JSON differs
     * from preJson.
     */
    public void saveData(int position) {
        mCurrentModifyPosition = position;
        if (isLoadedData) {
            String result = "";
            // An empty list is written as "[]", the same form preJson uses, so an empty list
            // against an empty baseline counts as unchanged.
            if (mClassDisableItemList.size() == 0) {
                result = "[]";
            } else {
                Gson gson = new GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation().create();
                result = gson.toJson(mClassDisableItemList);
            }

            if (!result.equals(preJson)) {
                showLoadingDialog();
                mPresenter.set(result);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @OnClick(R.id.iv_err_net)
    public void ivErrNetClick() {
        // Hides the retry view, shows the refresh spinner and asks the helper to reload, which
        // again ends in bindAdapterAndData or an error callback.
        mErrorNetView.setVisibility(View.GONE);
        mRecyclerView.getSwipeToRefresh().setRefreshing(true);
        //重新请求网络
        mBaseRecyclerListHelper.onRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound fields; callbacks that arrive later see them as null.
        ButterKnife.unbind(this);
    }

    @Override
    public void setFailure() {
        // The toggle is undone only for a position inside the list; any isOpen other than "1"
        // counts as off and turns to "1".
        if (mClassDisableItemList != null && mCurrentModifyPosition >= 0 && mCurrentModifyPosition < mClassDisableItemList.size()) {
            if ("1".equals(mClassDisableItemList.get(mCurrentModifyPosition).isOpen)) {
                mClassDisableItemList.get(mCurrentModifyPosition).isOpen = "0";
            }
            else {
                mClassDisableItemList.get(mCurrentModifyPosition).isOpen = "1";
            }
        }
        // The list is redrawn and the dialog dismissed even when no entry was reverted.
        mAdapter.notifyDataSetChanged();
        dismissDialog();
    }

    @Override
    public void setSucceed() {
        dismissDialog();
        // The watch now holds this list, so the next change is measured against it.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation().create();
        preJson = gson.toJson(mClassDisableItemList);

        // Runs after the baseline moves, so DeviceManager is told only about a list the server
        // accepted.
        isInClassTime();
    }

    /**
     * 根据上课信息判断是否设置设备为上课模式
     */
    private void isInClassTime() {
        try {
            Calendar calendar = Calendar.getInstance();
            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7; moving Sunday to 8 and subtracting
            // one gives Monday = 1 up to Sunday = 7, e.g. Wednesday 4 becomes 3.
            int curDay = calendar.get(Calendar.DAY_OF_WEEK);
            if (curDay == Calendar.SUNDAY) {
                curDay = 8;
            }
            --curDay;
            // Without a device nothing is reported, and a null list reports "not in class".
            if (mDevice != null) {
                if (mClassDisableItemList == null) {
                    DeviceManager.setIsInClassTime(mDevice.deviceId, false);
                }
                else {
                    // Set if any open entry covers the current minute; entries that are off are
                    // skipped.
                    boolean isInClassTime = false;
                    for (ClassDisableItem classDisableItem : mClassDisableItemList) {
                        if (IsOpenUtil.isOpen(classDisableItem.isOpen)) {
                            if (classDisableItem.isRepeat == 0) {
                                //计算时间
                                long to = Long.valueOf(classDisableItem.to) / 60;
                                // One-off from and to are seconds, and dividing by 60 gives whole
                                // minutes to compare with the current minute, e.g. from "600"
                                // gives 10. Both ends are exclusive.
                                long from = Long.valueOf(classDisableItem.from) / 60;

                                if (from < System.currentTimeMillis() / 60000 && System.currentTimeMillis() / 60000 < to) {
                                    isInClassTime = true;
                                }
                            }
                            else {
                                // A substring test of the week text, e.g. week "135" matches
                                // Wednesday (3) but not Tuesday (2).
                                if (classDisableItem.week.contains(String.valueOf(curDay))) {
                                    //设置当天时间并转换为分钟
                                    String[] fromTimes = classDisableItem.from.split(":");
                                    // Seconds and milliseconds are left as they are, but dividing
                                    // by 60000 drops them. Each entry starts from today again.
                                    calendar.setTimeInMillis(System.currentTimeMillis());
                                    // Assumes from is "HH:mm"; a value without a colon throws and
                                    // ends the whole check.
                                    calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(fromTimes[0]));
                                    calendar.set(Calendar.MINUTE, Integer.valueOf(fromTimes[1]));
                                    long fromTime = calendar.getTimeInMillis() / 60000;

                                    // An end lexically before the start crosses midnight, e.g.
                                    // 22:00–06:00. The end then falls on the next day of the
                                    // reused calendar, which the next entry sets back to today.
                                    if (classDisableItem.to.compareTo(classDisableItem.from) < 0) {
                                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                                    }

                                    // The end is set on the same calendar, so it uses today's
                                    // date, or tomorrow's once the overnight branch above has run.
                                    String[] toTimes = classDisableItem.to.split(":");
                                    calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(toTimes[0]));
                                    calendar.set(Calendar.MINUTE, Integer.valueOf(toTimes[1]));

                                    long toTime = calendar.getTimeInMillis() / 60000;
                                    // Both bounds are exclusive, so the start minute and the end
                                    // minute themselves don't count as inside.
                                    if (fromTime < System.currentTimeMillis() / 60000 && System.currentTimeMillis() / 60000 < toTime) {
                                        isInClassTime = true;
                                    }
                                }
                            }
                        }
                    }

                    // Reported once, after every entry has been checked.
                    DeviceManager.setIsInClassTime(mDevice.deviceId, isInClassTime);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
