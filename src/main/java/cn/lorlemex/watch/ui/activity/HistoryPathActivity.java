/*
 * Shows one day of a device's location history on a map, along with a day title whose arrows step
 * between days, a calendar pager that marks days with data, a list of the day's points and a pager
 * of point details. Choosing a day by arrow or calendar goes through changeTodayIndex to
 * getHistoryData, which posts GetHistoryDataRunnable on HistoryDataHandler; the API callbacks hand
 * the result back through showView to showHistoryData. That method stores locationPointList, which
 * the overlay, list and detail pager all read. The two arrows page through points while the point
 * panel is visible, and through days otherwise.
 */
package cn.lorlemex.watch.ui.activity;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.OnClick;

import cn.lorlemex.netapi.ApiRequest;
import cn.lorlemex.netapi.ApiResponse;
import cn.lorlemex.netapi.BaseApi;
import cn.lorlemex.netapi.ParamBuild;
import cn.lorlemex.netapi.listener.BaseApiListener;
import cn.lorlemex.netapi.model.ResList;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.UserManager;
import cn.lorlemex.watch.event.RetryHistoryDataEvent;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.listener.OnCalendarItemClickListener;
import cn.lorlemex.watch.map.BaseMapActivity;
import cn.lorlemex.watch.map.overlay.HistoryOverlay;
import cn.lorlemex.watch.model.CalendarItem;
import cn.lorlemex.watch.model.HistoryPathCalendar;
import cn.lorlemex.watch.model.HistoryPathDailyData;
import cn.lorlemex.watch.model.LocationPoint;
import cn.lorlemex.watch.ui.adapter.CalendarPagerAdapter;
import cn.lorlemex.watch.ui.adapter.PointPathPagerAdapter;
import cn.lorlemex.watch.ui.adapter.PointPathRCVAdapter;
import cn.lorlemex.watch.ui.base.BaseRecyclerAdapter;
import cn.lorlemex.watch.ui.widget.CommonTitleBar;
import cn.lorlemex.watch.ui.widget.DialogHelper;
import cn.lorlemex.watch.ui.widget.PathDailyTitle;
import cn.lorlemex.watch.util.DateUtil;
import cn.lorlemex.watch.util.DensityUtil;
import cn.lorlemex.watch.util.PosterUtil;
import cn.lorlemex.watch.util.StatisticsUtil;

import com.amap.api.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * mMap, requestApi, onMapClick and setHistoryOverlay are not declared here and come from
 * BaseMapActivity.
 */
public class HistoryPathActivity extends BaseMapActivity {
    /**
     * Collapsed state is encoded in its bottom padding: a negative value means the detail list is
     * pushed out of view, and zero means it is shown.
     */
    @Bind(R.id.ll_bottom)
    LinearLayout mLLBottom;

    /**
     * Both arrows serve two purposes. While mRLPathPoint is visible they page mVPPathPoint; while
     * mLLPathDaily is visible they move one day back or forward.
     */
    @Bind(R.id.iv_recode_page_left)
    ImageView mIVPageLeft;
    @Bind(R.id.iv_recode_page_right)
    ImageView mIVPageRight;
    @Bind(R.id.vp_path_point)
    ViewPager mVPPathPoint;
    @Bind(R.id.iv_show_or_hide)
    ImageView mIVShowOrHide;
    @Bind(R.id.title_bar)
    CommonTitleBar mTitleBar;
    @Bind(R.id.vp_calendar)
    ViewPager mVPCalendar;
    @Bind(R.id.recycler_view_path_point)
    RecyclerView mRecyclerViewPathPoint;
    @Bind(R.id.rl_path_point)
    RelativeLayout mRLPathPoint;
    /**
     * Keeps its own day index (getTodayIndex), which the arrow day-paging reads instead of
     * curDayIndex.
     */
    @Bind(R.id.ll_path_daily)
    PathDailyTitle mLLPathDaily;
    @Bind(R.id.v_bg_title)
    View mVBgTitle;

    /**
     * Day currently displayed. changeTodayIndex rebuilds it from the day index, and setTitle and
     * showOrHideCalendarView read it.
     */
    private Calendar showingCalendar;
    private CalendarPagerAdapter calendarPagerAdapter;
    private PointPathRCVAdapter pointPathRCVAdapter;
    private PointPathPagerAdapter pointPathPagerAdapter;
    /**
     * Created with no Looper argument, so it posts to the thread that constructs the activity. It
     * holds the activity only weakly.
     */
    private HistoryDataHandler historyDataHandler = new HistoryDataHandler(this);
    private HistoryOverlay historyOverlay;
    /**
     * Created in onResume and cleared in onPause, where any messages still pending on it are
     * removed.
     */
    private Handler handler;
    /**
     * A single instance is reused for every day request, and it keeps the last request's
     * parameters so onPause can cancel that request.
     */
    private GetHistoryDataRunnable getHistoryDataRunnable;
    /**
     * Points of the day last loaded. The value is null after a failed request or an empty
     * response, and every reader checks for that.
     */
    private List<LocationPoint> locationPointList;
    private Dialog loadingDialog;
    /**
     * Index of the day last requested. It starts at 0, so a first change to index 0 counts as
     * unchanged and fetches nothing.
     */
    private int curDayIndex;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_history_path;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bound views are used right after this call, so they must already be bound once
        // super.onCreate returns.
        super.onCreate(savedInstanceState);
        // Registration lets onEventMainThread receive RetryHistoryDataEvent. onDestroy unregisters
        // the activity.
        EventBus.getDefault().register(this);
        // Below API 19 the title background and calendar pager get the shorter heights and a
        // different background image; API 19 and later use the taller pair.
        if (Build.VERSION.SDK_INT < 19) {
            mVBgTitle.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(66)));
            mVPCalendar.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(350)));
            mVBgTitle.setBackgroundResource(R.mipmap.nav_title_bar_bg);
        } else {
            mVBgTitle.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(91)));
            mVPCalendar.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(375)));
            mVBgTitle.setBackgroundResource(R.mipmap.nav_title_bg);
        }
        // Must be set before setTitle, which formats it into the title text.
        showingCalendar = Calendar.getInstance();
        setTitle();


        mTitleBar.setRightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtil.onEvent(HistoryPathActivity.this, "History_Calendar");
                // Collapses the detail list before toggling the calendar, so the two panels are
                // not open together.
                hideDetailsPath();
                showOrHideCalendarView();
            }
        });
        mTitleBar.setLeftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The first data load is posted to the decor view, so it runs only after onCreate has
        // returned.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                delayLoadView();
            }
        });
    }

    /**
     * initDailyData runs again after onResume's call. changeTodayIndex refetches only when the
     * index differs from curDayIndex, so an unchanged day is not requested twice. initCalendarVP()
     * shows the calendar with no marked days until the server reply arrives.
     */
    private void delayLoadView() {
        initDailyData();
        initCalendarDataFromServer();
        initCalendarVP();
    }

    @Override
    protected void onResume() {
        // Each resume collapses the details, hides the point panel and re-checks the day, so the
        // screen comes back in its daily view.
        super.onResume();
        hideDetailsPath();
        handler = new Handler();
        mRLPathPoint.setVisibility(View.INVISIBLE);
        initDailyData();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        super.onMapClick(latLng);
        hideDetailsPath();
        mVPCalendar.setVisibility(View.INVISIBLE);
        mRLPathPoint.setVisibility(View.INVISIBLE);
        mLLPathDaily.setVisibility(View.VISIBLE);

        changeTodayIndex(curDayIndex);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the in-flight day request by its cache key so its callback does not arrive while
        // paused.
        if (getHistoryDataRunnable != null) {
            getHistoryDataRunnable.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 从服务器获取有数据的时间点
     */
    private void initCalendarDataFromServer() {
        // Without a device id, no request is made and the calendar keeps the unprepared, unmarked
        // state set by initCalendarVP().
        if (DeviceManager.curDevice == null || TextUtils.isEmpty(DeviceManager.curDevice.deviceId)) {
            return;
        }
        // Asks for the days that have data, from DateUtil's start date up to today, both given as
        // yyyyMMdd.
        ParamBuild calendarParamBuild = PosterUtil.getParamBuild()
                .add("cmd", "HistoryData.getDayListByDevice")
                .add("deviceId", DeviceManager.curDevice.deviceId)
                .add("startDate", DateUtil.getStartShowDate())
                .add("endDate", DateUtil.format(System.currentTimeMillis(), "yyyyMMdd"));
        // Every outcome marks the calendar as prepared. Failures pass a null list, so the calendar
        // stops waiting but marks no days.
        requestApi(calendarParamBuild, new BaseApiListener<ResList<HistoryPathCalendar>>() {
            @Override
            public void onError(ApiRequest<ResList<HistoryPathCalendar>> request, String errMsg) {
                initCalendarVP(null, true);
            }

            @Override
            public void onResponseError(ApiRequest<ResList<HistoryPathCalendar>> request,
                                        ApiResponse<ResList<HistoryPathCalendar>> responseData) {
                initCalendarVP(null, true);
            }

            @Override
            public void onResponseSuccess(ApiRequest<ResList<HistoryPathCalendar>> request,
                                          ApiResponse<ResList<HistoryPathCalendar>> responseData) {
                List<HistoryPathCalendar> historyPathCalendars = null;
                if (responseData != null && responseData.getRes() != null) {
                    historyPathCalendars = responseData.getRes().getDatas();
                }
                initCalendarVP(historyPathCalendars, true);
            }

            @Override
            public Type getApiResponseType() {
                return new TypeToken<ApiResponse<ResList<HistoryPathCalendar>>>() {
                }.getType();
            }
        });
    }


    private void initDailyData() {
        // The index comes from showingCalendar, which is the current time on first use and the
        // last shown day afterwards.
        changeTodayIndex(DateUtil.calculateDayIndex(showingCalendar));
    }

    private void initPointDataViewPager(int position) {
        // Does nothing until a day's points are loaded; a negative position is also ignored.
        if (DeviceManager.curDevice == null || locationPointList == null || position < 0) {
            return;
        }
        // Adapter and page listener are created once. Because the listener is added inside this
        // branch, it is never registered twice.
        if (pointPathPagerAdapter == null) {
            pointPathPagerAdapter = new PointPathPagerAdapter(
                    this, DeviceManager.curDevice.deviceNickname, curDayIndex, locationPointList);
            mVPPathPoint.setAdapter(pointPathPagerAdapter);
            mVPPathPoint.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    if (historyOverlay != null) {
                        historyOverlay.moveToMarker(position);
                    }
                    mIVPageLeft.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
                    // Hides the right arrow on the last page. For example, with 5 points,
                    // selecting page 4 shows the left arrow and hides the right one.
                    mIVPageRight.setVisibility(position == mVPPathPoint.getAdapter().getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
        // The adapter is reloaded only when the day or its loaded points differ from those it was
        // last filled with.
        if (curDayIndex != pointPathPagerAdapter.getBelongDayInt()
                || locationPointList != pointPathPagerAdapter.getLocationPointList()) {
            pointPathPagerAdapter.setBelongDayInt(curDayIndex);
            pointPathPagerAdapter.setLocationPointList(locationPointList);
            pointPathPagerAdapter.notifyDataSetChanged();
        }
        // The arrows are set here as well, because ViewPager does not call onPageSelected when the
        // requested page is already current.
        mVPPathPoint.setCurrentItem(position);
        mIVPageLeft.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        mIVPageRight.setVisibility(position == mVPPathPoint.getAdapter().getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Shows the calendar before any server data exists: no days marked and not yet prepared.
     */
    private void initCalendarVP() {
        initCalendarVP(null, false);
    }

    /**
     * 初始化日历控件，并传入有数据的日期用于标示。
     */
    private void initCalendarVP(List<HistoryPathCalendar> hasDataDate, boolean isDataPrepared) {
        // The adapter and its day-click listener are built once; later calls only replace its
        // data.
        if (calendarPagerAdapter == null) {
            calendarPagerAdapter = new CalendarPagerAdapter(
                    HistoryPathActivity.this, new OnCalendarItemClickListener() {
                @Override
                public void onClickDay(CalendarItem calendarItem) {
                    mVPCalendar.setVisibility(View.INVISIBLE);
                    // A tapped day closes the calendar and switches to that day through the same
                    // path the arrows use.
                    changeTodayIndex(calendarItem.getCalendar());
                }
            });
            mVPCalendar.setAdapter(calendarPagerAdapter);
        }
        // Each call replaces both the marked-day list and the prepared flag, then redraws every
        // calendar page.
        calendarPagerAdapter.setHasDataDateList(hasDataDate);
        calendarPagerAdapter.setIsDataPrepared(isDataPrepared);
        calendarPagerAdapter.notifyDataSetChanged();
    }

    private void setTitle() {
        // Fills the title string resource with showingCalendar formatted as yyyy.MM.dd.
        mTitleBar.setTitleTxt(String.format(
                getString(R.string.xliff_title_history_path),
                DateUtil.format(showingCalendar.getTime(), "yyyy.MM.dd")
        ));
    }

    private void makeMapOverlayOptions() {
        // The overlay is built once on mMap. Every call then hands it the latest
        // locationPointList, which may be null, and installs it through setHistoryOverlay.
        if (historyOverlay == null) {
            historyOverlay = new HistoryOverlay(this, mMap);
            historyOverlay.setOnHistoryPointClickListener(new HistoryOverlay.OnHistoryPointClickListener() {
                @Override
                public void onPointClick(List<LocationPoint> locationPointList, int index) {
                    StatisticsUtil.onEvent(HistoryPathActivity.this, "AnnationView");
                    if (isViewVisible(mVPCalendar)) {
                        mVPCalendar.setVisibility(View.INVISIBLE);
                    }
                    hideDetailsPath();
                    mRLPathPoint.setVisibility(View.VISIBLE);
                    initPointDataViewPager(index);
                }
            });
        }
        historyOverlay.setData(locationPointList);
        setHistoryOverlay(historyOverlay);
    }

    private void showOrHideCalendarView() {
        if (isViewVisible(mVPCalendar)) {
            mVPCalendar.setVisibility(View.INVISIBLE);
        } else {
            mVPCalendar.setVisibility(View.VISIBLE);
            // The month jump is skipped when the adapter has a single page. When opening, the
            // shown day is selected and its month page is shown only if that page exists: with 3
            // pages and a month index of 5, the pager stays where it was.
            if (calendarPagerAdapter.getCount() > 1) {
                int showingMonthIndex = DateUtil.calculateMonthIndex(showingCalendar);
                int showingDayIndex = DateUtil.calculateDayIndex(showingCalendar);
                calendarPagerAdapter.setSelectedDayIndex(showingDayIndex);
                if (calendarPagerAdapter.getCount() > showingMonthIndex) {
                    mVPCalendar.setCurrentItem(showingMonthIndex);
                }
            }
        }
    }

    /**
     * 切换日期
     *
     * @param isAdd 是否增加了呢？否则就是减少
     */
    private void changeTodayIndex(boolean isAdd) {
        // Steps from the title's own index, not curDayIndex: an index of 10 becomes 11 for forward
        // and 9 for back.
        int todayIndex = mLLPathDaily.getTodayIndex() + (isAdd ? 1 : -1);
        changeTodayIndex(todayIndex);
    }

    private void changeTodayIndex(Calendar calendar) {
        // Converts a calendar day to the shared day index, so calendar picks and arrow steps end
        // in the same method.
        changeTodayIndex(DateUtil.calculateDayIndex(calendar));
    }

    private void changeTodayIndex(int todayIndex) {
        // showingCalendar and both arrows are refreshed on every call, even when the day has not
        // changed.
        showingCalendar = DateUtil.getCalendarByDaysNum(todayIndex);

        // Both strings are fixed-width yyyyMMdd digits, so compareTo orders them the same way as
        // the days themselves.
        String showingDate = DateUtil.format(showingCalendar.getTime(), "yyyyMMdd");
        String todayDate = DateUtil.format(new Date(), "yyyyMMdd");
        // 晚于起始日期时才可向前翻
        if (showingDate.compareTo(DateUtil.getStartShowDate()) > 0) {
            mIVPageLeft.setVisibility(View.VISIBLE);
        } else {
            mIVPageLeft.setVisibility(View.INVISIBLE);
        }
        // 早于今天时才可向后翻
        if (showingDate.compareTo(todayDate) < 0) {
            mIVPageRight.setVisibility(View.VISIBLE);
        } else {
            mIVPageRight.setVisibility(View.INVISIBLE);
        }
        // 只有日期改变了才重新请求服务端
        if (curDayIndex != todayIndex) {
            // curDayIndex is updated before the request, so a repeat call for the same day while
            // loading does not fetch again.
            curDayIndex = todayIndex;
            mLLPathDaily.setTodayIndex(todayIndex);
            setTitle();
            if (isViewVisible(mVPCalendar)) {
                mVPCalendar.setVisibility(View.INVISIBLE);
            }
            // Points from the previous day no longer match, so the point panel is hidden until a
            // marker or list row is chosen.
            mRLPathPoint.setVisibility(View.INVISIBLE);
            getHistoryData(todayIndex);
        }
    }

    /**
     * 获取历史轨迹数据
     */
    private void getHistoryData(int todayIndex) {
        if (historyDataHandler == null) {
            historyDataHandler = new HistoryDataHandler(this);
        }
        // One loading dialog is reused; showHistoryData dismisses it on success and failure alike.
        if (loadingDialog == null) {
            // The dialog helper creates and shows the dialog on the first request; later requests
            // reshow the same instance.
            loadingDialog = DialogHelper.showLoadingDialog(this, true, false, false, null);
        } else {
            loadingDialog.show();
        }
        if (getHistoryDataRunnable == null) {
            getHistoryDataRunnable = new GetHistoryDataRunnable(historyDataHandler);
        } else {
            // Drops any run still queued, so the shared runnable, now carrying the new date, is
            // posted at most once. A request that has already started is not cancelled here.
            historyDataHandler.removeCallbacksAndMessages(null);
        }
        // The date sent to the server is a fixed base day plus todayIndex days: index 0 gives the
        // base day and index 31 gives the day 31 days later. Only the yyyyMMdd part is used, so
        // the time of day from getInstance does not matter.
        Calendar initCalendar = Calendar.getInstance();
        initCalendar.set(2015, 0, 1);
        initCalendar.add(Calendar.DAY_OF_YEAR, todayIndex);
        getHistoryDataRunnable.setShowDate(DateUtil.format(initCalendar.getTime(), "yyyyMMdd"));
        historyDataHandler.post(getHistoryDataRunnable);
    }

    /**
     * Runs on historyDataHandler's thread. Each run builds a new one-day request from showDate and
     * reports the result through the handler it was given.
     */
    private class GetHistoryDataRunnable implements Runnable {

        private String showDate;
        private HistoryDataHandler handler;
        private ParamBuild dailyDataParamBuild;

        public GetHistoryDataRunnable(HistoryDataHandler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            if (DeviceManager.curDevice != null) {
                // The parameters are kept in a field so cancel can look up this request's cache
                // key. Using the same start and end date limits the request to one day.
                dailyDataParamBuild
                        = PosterUtil.getParamBuild()
                        .add("cmd", "HistoryData.getListByDevice")
                        .add("ownerUserId", UserManager.getUserId())
                        .add("deviceId", DeviceManager.curDevice.deviceId)
                        .add("startDate", showDate)
                        .add("endDate", showDate)
                        .add("gran", "0.3");
                BaseApi.requestApi(dailyDataParamBuild, new BaseApiListener<HistoryPathDailyData>() {
                    @Override
                    public void onError(ApiRequest<HistoryPathDailyData> request, String errMsg) {
                        // Errors report null, so showHistoryData clears the points and still
                        // closes the loading dialog.
                        handler.showView(null);
                    }

                    @Override
                    public void onResponseError(
                            ApiRequest<HistoryPathDailyData> request,
                            ApiResponse<HistoryPathDailyData> responseData) {
                        handler.showView(null);
                    }

                    @Override
                    public void onResponseSuccess(
                            ApiRequest<HistoryPathDailyData> request,
                            ApiResponse<HistoryPathDailyData> responseData) {
                        // A null response or result is passed through as null and treated like a
                        // failure.
                        handler.showView(responseData == null ? null : responseData.getRes());
                    }

                    @Override
                    public Type getApiResponseType() {
                        return new TypeToken<ApiResponse<HistoryPathDailyData>>() {
                        }.getType();
                    }
                }, 30 * 1000L);
            }
        }

        public void cancel() {
            // Does nothing before the first run, or when the parameters yield no cache key.
            if (dailyDataParamBuild != null) {
                String dailyDataParamCacheKey = dailyDataParamBuild.getCacheKey();
                if (!TextUtils.isEmpty(dailyDataParamCacheKey)) {
                    BaseApi.cancel(dailyDataParamCacheKey);
                }
            }
        }

        public void setShowDate(String showDate) {
            this.showDate = showDate;
        }

        public String getShowDate() {
            return showDate;
        }
    }

    /**
     * Static, with only a weak reference, so queued work does not keep a destroyed activity alive.
     * showView calls the activity directly instead of sending a message, and does nothing once the
     * activity has been collected.
     */
    static class HistoryDataHandler extends Handler {

        WeakReference<HistoryPathActivity> mActivityReference;

        HistoryDataHandler(HistoryPathActivity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        public void showView(HistoryPathDailyData historyPathDailyData) {
            if (mActivityReference.get() != null) {
                mActivityReference.get().showHistoryData(historyPathDailyData);
            }
        }
    }

    private void showHistoryData(HistoryPathDailyData historyPathDailyData) {
        // A null result clears locationPointList, so the overlay, list and detail pager all show
        // no points for the day.
        if (historyPathDailyData != null) {
            locationPointList = historyPathDailyData.datas;
        } else {
            locationPointList = null;
        }

        // The daily title receives the raw result, including null, and decides for itself what to
        // show.
        mLLPathDaily.setHistoryPathDailyData(historyPathDailyData, this);

        makeMapOverlayOptions();
        // The list's layout manager, adapter and click listener are set up once; later results
        // only swap the adapter's data.
        if (pointPathRCVAdapter == null) {
            mRecyclerViewPathPoint.setLayoutManager(new LinearLayoutManager(this));
            pointPathRCVAdapter = new PointPathRCVAdapter(locationPointList);
            pointPathRCVAdapter.setOnRecyclerItemClickListener(new BaseRecyclerAdapter.OnRecyclerItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    hideDetailsPath();
                    if (locationPointList != null) {
                        // A list row is mapped through transformIndex to the point's index in
                        // locationPointList before it is used for the marker and the pager.
                        position = pointPathRCVAdapter.transformIndex(position);
                        if (historyOverlay != null) {
                            historyOverlay.moveToMarker(position);
                        }
                        initPointDataViewPager(position);
                    }
                }
            });
        } else {
            pointPathRCVAdapter.setItemDataList(locationPointList);
        }
        // The adapter is reattached and refreshed on every result, so the list matches the new
        // locationPointList.
        mRecyclerViewPathPoint.setAdapter(pointPathRCVAdapter);
        pointPathRCVAdapter.notifyDataSetChanged();
        // Closing the dialog comes last, after all views reflect the new day.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private boolean isViewVisible(View view) {
        // INVISIBLE and GONE both count as not visible.
        return view.getVisibility() == View.VISIBLE;
    }


    public void onEventMainThread(RetryHistoryDataEvent event) {
        // Refetches the event's day directly, bypassing changeTodayIndex, so it runs even when
        // that day is already current. It leaves curDayIndex and the title unchanged.
        getHistoryData(event.getDayIndex());
    }

    @OnClick(R.id.iv_show_or_hide)
    void showOrHideDetailsPath() {
        // The calendar is closed first, so it never overlaps the detail list.
        if (isViewVisible(mVPCalendar)) {
            mVPCalendar.setVisibility(View.INVISIBLE);
        }
        if (mLLBottom != null) {
            // Negative padding means collapsed: the list is expanded to zero padding and gets the
            // expanded icon. Any other padding collapses it.
            if (mLLBottom.getPaddingBottom() < 0) {
                mLLBottom.setPadding(0, 0, 0, 0);
                mIVShowOrHide.setImageResource(R.mipmap.icon_modifyposition_detaile_2);
            } else {
                hideDetailsPath();
            }
        }
    }

    @OnClick(R.id.iv_recode_page_left)
    void toLeftPage() {
        // The point panel takes priority: while it is visible, the arrow pages points. Otherwise,
        // if the daily title is visible, it moves one day back. If neither is visible, the tap
        // does nothing.
        if (mVPPathPoint != null && isViewVisible(mRLPathPoint)) {
            mVPPathPoint.arrowScroll(View.FOCUS_LEFT);
        } else if (mLLPathDaily != null && isViewVisible(mLLPathDaily)) {
            changeTodayIndex(false);
        }
    }

    @OnClick(R.id.iv_recode_page_right)
    void toRightPage() {
        // Same rule as toLeftPage, moving right or one day forward.
        if (mVPPathPoint != null && isViewVisible(mRLPathPoint)) {
            mVPPathPoint.arrowScroll(View.FOCUS_RIGHT);
        } else if (mLLPathDaily != null && isViewVisible(mLLPathDaily)) {
            changeTodayIndex(true);
        }
    }

    private void hideDetailsPath() {
        // 通过负的底部内边距把详情列表移出屏幕
        if (mLLBottom != null) {
            mLLBottom.setPadding(0, 0, 0, 0 - DensityUtil.dip2px(335));
        }
        // Resets to the collapsed icon; showOrHideDetailsPath switches to the other image when it
        // expands the list.
        mIVShowOrHide.setImageResource(R.mipmap.icon_modifyposition_detaile);
    }
}
