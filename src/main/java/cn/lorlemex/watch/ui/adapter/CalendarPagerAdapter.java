/*
 * Supplies one ViewPager page per month, from January of DateUtil.START_YEAR up to the current
 * month, or a single loading page while data is not marked prepared. Each month page is inflated,
 * bound through ButterKnife into the shared view fields, and given a seven-column grid backed by a
 * new CalendarGVAdapter built from that month's items and the list of dates that have data. The
 * grid adapters are kept by weak reference, indexed by month, so that changing the static selected
 * day refreshes only the pages that can show the old or the new selected day. The date list is
 * handed to each grid adapter when its page is built, so it should be set before pages are
 * created.
 */
package cn.lorlemex.watch.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.listener.OnCalendarItemClickListener;
import cn.lorlemex.watch.model.CalendarItem;
import cn.lorlemex.watch.model.HistoryPathCalendar;
import cn.lorlemex.watch.util.DateUtil;
import cn.lorlemex.watch.util.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

public class CalendarPagerAdapter extends PagerAdapter {

    /**
     * Rebound on every instantiateItem, so these hold the views of the page inflated last, not of
     * any particular position.
     */
    @Bind(R.id.ll_calendar_weekday)
    LinearLayout mLLCalendarWeekday;
    @Bind(R.id.gv_calendar)
    GridView mGVCalendar;

    /**
     * One slot per month page, indexed by months after January of START_YEAR; slots are null until
     * that page is built and cleared once a destroyed page's adapter is collected.
     */
    final WeakReference<CalendarGVAdapter>[] mGridAdapterReferences;

    /**
     * Replaced in the constructor by the computed month count.
     */
    private int COUNT = 1200;
    private final int GV_NUM_COLUMNS = 7;
    /**
     * Static, so the selected day is shared by every instance; it counts days after
     * DateUtil.getStartCalendar() and starts at 0.
     */
    private static int selectedDayIndex;

    private Context mContext;
    private boolean isDataPrepared;
    private List<HistoryPathCalendar> hasDataDateList;
    private OnCalendarItemClickListener onCalendarItemClickListener;

    public CalendarPagerAdapter(Context context, OnCalendarItemClickListener onCalendarItemClickListener) {
        mContext = context;
        this.onCalendarItemClickListener = onCalendarItemClickListener;

        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.set(Calendar.HOUR, 0);
        todayCalendar.set(Calendar.MINUTE, 0);
        todayCalendar.set(Calendar.SECOND, 0);

        Calendar startCalendar = Calendar.getInstance();
        startCalendar.set(DateUtil.START_YEAR, 0, 1, 0, 0, 0);

        // Counts months inclusively and MONTH is zero-based: with START_YEAR 2015 and today in
        // March 2017, (2017 - 2015) * 12 + 2 + 1 = 27 pages, position 26 being March 2017.
        COUNT = (todayCalendar.get(Calendar.YEAR) - startCalendar.get(Calendar.YEAR)) * 12
                + todayCalendar.get(Calendar.MONTH) + 1;
        mGridAdapterReferences = new WeakReference[COUNT];
    }

    @Override
    public int getCount() {
        // Before data is prepared, the pager sees just the loading page.
        return isDataPrepared ? COUNT : 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the page key.
        return view == object;
    }

    @SuppressLint("InflateParams")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        if (isDataPrepared) {
            view = View.inflate(mContext, R.layout.item_vp_calendar, null);
            // Binding overwrites the shared fields with this page's views, which the following
            // lines configure.
            ButterKnife.bind(this, view);

            if (mLLCalendarWeekday != null) {
                RelativeLayout.LayoutParams llLayoutParams =
                        (RelativeLayout.LayoutParams) mLLCalendarWeekday.getLayoutParams();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    llLayoutParams.setMargins(0, DensityUtil.dip2px(66), 0, 0);
                else
                    llLayoutParams.setMargins(0, DensityUtil.dip2px(91), 0, 0);
                mLLCalendarWeekday.setLayoutParams(llLayoutParams);
            }

            mGVCalendar.setBackgroundResource(0);
            mGVCalendar.setNumColumns(GV_NUM_COLUMNS);

            Calendar dataCalendar = Calendar.getInstance();
            // Day 1 is fixed before adding months, so position 14 gives March of START_YEAR + 1
            // without any day-of-month clamping.
            dataCalendar.set(DateUtil.START_YEAR, 0, 1);
            dataCalendar.add(Calendar.MONTH, position);

            List<CalendarItem> dataList = CalendarGVAdapter.createMonthData(dataCalendar);
            CalendarGVAdapter adapter = new CalendarGVAdapter(mContext, this,
                    dataList, hasDataDateList);
            adapter.setOnCalendarItemClickListener(onCalendarItemClickListener);
            mGVCalendar.setAdapter(adapter);

            // Lets setSelectedDayIndex find this month's grid later; rebuilding the page replaces
            // the older reference.
            mGridAdapterReferences[position] = new WeakReference<>(adapter);

        } else {
            // Shown until setIsDataPrepared(true), as getCount then reports only this page.
            view = View.inflate(mContext, R.layout.progress_loading, null);
        }

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View)
            container.removeView((View) object);
    }

    public void setSelectedDayIndex(Calendar selectedDayCalendar) {
        setSelectedDayIndex(DateUtil.calculateDayIndex(selectedDayCalendar));
    }

    /**
     * Does nothing when the day is unchanged; otherwise it locates the months of the old and new
     * days, stores the new day, and notifies each live grid adapter whose month page can display
     * either day.
     */
    public void setSelectedDayIndex(int selectedDayIndex) {
        if (CalendarPagerAdapter.selectedDayIndex != selectedDayIndex) {
            Calendar historyCalendar = DateUtil.getStartCalendar();
            historyCalendar.add(Calendar.DAY_OF_YEAR, CalendarPagerAdapter.selectedDayIndex);
            int historyMonthIndex = DateUtil.calculateMonthIndex(historyCalendar);

            Calendar nowCalendar = DateUtil.getStartCalendar();
            nowCalendar.add(Calendar.DAY_OF_YEAR, selectedDayIndex);
            int nowMonthIndex = DateUtil.calculateMonthIndex(nowCalendar);

            CalendarPagerAdapter.selectedDayIndex = selectedDayIndex;

            // Days near a month border are also shown on the neighbouring month's page
            int start = historyMonthIndex - (historyCalendar.get(Calendar.DATE) < GV_NUM_COLUMNS ? 1 : 0);
            // A day in the last six days of its month also appears on the next month's page: old
            // day 28 of a 31-day month gives 31 - 28 = 3 < 6, so end becomes the following month,
            // while day 5 < 7 moves start back one month.
            int end = historyMonthIndex + (historyCalendar.getActualMaximum(Calendar.DATE) - historyCalendar.get(Calendar.DATE) < GV_NUM_COLUMNS - 1 ? 1 : 0);

            for (int i = start; i <= end; i++) {
                // Skips months before the first page or past the last, pages never built, and
                // adapters already collected.
                if ((i >= 0) && (mGridAdapterReferences.length > i) && (mGridAdapterReferences[i] != null) && (mGridAdapterReferences[i].get() != null))
                    mGridAdapterReferences[i].get().notifyDataSetChanged();
            }

            if ((mGridAdapterReferences.length > historyMonthIndex) && (mGridAdapterReferences[historyMonthIndex] != null)
                    && (mGridAdapterReferences[historyMonthIndex].get() != null))
                mGridAdapterReferences[historyMonthIndex].get().notifyDataSetChanged();

            // The new day's months are refreshed unless its month and both neighbours lie within the
            // start..end range already refreshed.
            if ((nowMonthIndex - 1 < start) || (nowMonthIndex + 1 > end)) {
                // Same border rule as above, applied to the newly selected day.
                int nowStart = nowMonthIndex - (nowCalendar.get(Calendar.DATE) < GV_NUM_COLUMNS ? 1 : 0);
                int nowEnd = nowMonthIndex + (nowCalendar.getActualMaximum(Calendar.DATE) - nowCalendar.get(Calendar.DATE) < GV_NUM_COLUMNS - 1 ? 1 : 0);
                for (int i = nowStart; i <= nowEnd; i++) {
                    if ((i >= 0) && (mGridAdapterReferences.length > i) && (mGridAdapterReferences[i] != null)
                            && (mGridAdapterReferences[i].get() != null))
                        mGridAdapterReferences[i].get().notifyDataSetChanged();
                }

            }
        }
    }

    public static int getSelectedDayIndex() {
        return selectedDayIndex;
    }

    /**
     * Affects getCount and pages instantiated afterwards.
     */
    public void setIsDataPrepared(boolean isDataPrepared) {
        this.isDataPrepared = isDataPrepared;
    }

    /**
     * Only grid adapters created after this call receive the new list.
     */
    public void setHasDataDateList(List<HistoryPathCalendar> hasDataDateList) {
        this.hasDataDateList = hasDataDateList;
    }

    public void setOnCalendarItemClickListener(OnCalendarItemClickListener onCalendarItemClickListener) {
        this.onCalendarItemClickListener = onCalendarItemClickListener;
    }
}
