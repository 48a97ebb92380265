/*
 * Grid adapter showing one month of day cells with colour, selection highlight, history-data dot,
 * and click handling. createMonthData builds the cell list: the month's days padded with
 * neighbouring-month days to whole Sunday-first weeks. Which day is selected is not held here;
 * isSelectedDay derives it from DateUtil's start calendar plus the static index in
 * CalendarPagerAdapter. A click on a past or current day updates that index through the pager
 * adapter and notifies the listener.
 */
package cn.lorlemex.watch.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.listener.OnCalendarItemClickListener;
import cn.lorlemex.watch.model.CalendarItem;
import cn.lorlemex.watch.model.HistoryPathCalendar;
import cn.lorlemex.watch.util.DateUtil;
import cn.lorlemex.watch.util.ResUtil;
import cn.lorlemex.watch.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarGVAdapter extends BaseAdapter {
	protected Context mContext;
	protected List<CalendarItem> mCalendarItemList;
	protected List<HistoryPathCalendar> hasDataDateList;
	private CalendarPagerAdapter calendarPagerAdapter;
	private OnCalendarItemClickListener onCalendarItemClickListener;

	/**
	 * With only a context the list stays null, so getCount reports 0 until setDatas is called.
	 */
	public CalendarGVAdapter(Context pContext) {
		super();
		this.mContext = pContext;
	}

	public CalendarGVAdapter(Context pContext, CalendarPagerAdapter calendarPagerAdapter,
			List<CalendarItem> pCalendarItemList,
							 List<HistoryPathCalendar> pHasDataDateList) {
		this(pContext);
		this.mCalendarItemList = pCalendarItemList;
		this.hasDataDateList = pHasDataDateList;
		this.calendarPagerAdapter = calendarPagerAdapter;
	}

	public void setDatas(List<CalendarItem> pCalendarItemList) {
		this.mCalendarItemList = pCalendarItemList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mCalendarItemList == null ? 0 : mCalendarItemList.size();
	}

	@Override
	public CalendarItem getItem(int position) {
		// Returns null for an index past the end instead of throwing; getView below indexes the
		// list directly.
		return mCalendarItemList != null && mCalendarItemList.size() > position ? mCalendarItemList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Reuses a recycled cell's holder from its tag, and inflates and tags a new cell only when
		// none is given.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_calendar_day, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CalendarItem calendarItem = mCalendarItemList.get(position);



		//显示日历数字 和颜色（今天以后或非本月的为灰色）
		if(calendarItem.isAfterToday() || !calendarItem.isThisMonth) {
			holder.mTVDay.setTextColor(ResUtil.getColor(R.color.color_B3B3B3));
		} else {
			holder.mTVDay.setTextColor(ResUtil.getColor(calendarItem.isCurDay() ? R.color.color_9CD20A :
					R.color.color_787878));
		}
		holder.mTVDay.setText(calendarItem.getDay());

		//显示选中效果
		if (isSelectedDay(calendarItem.showDate)) {
			holder.mIVBg.setVisibility(View.VISIBLE);
			holder.mTVDay.setTextColor(ResUtil.getColor(R.color.white));
		} else {
			holder.mIVBg.setVisibility(View.INVISIBLE);
		}

		//显示有历史数据的日期下面的小点
		holder.mIVIndicatorDot.setVisibility(View.INVISIBLE);
		if(hasDataDateList != null && hasDataDateList.size() > 0) {
			for(HistoryPathCalendar d : hasDataDateList) {
				if (d.showDate.equals(calendarItem.showDate)) {
					holder.mIVIndicatorDot.setVisibility(View.VISIBLE);
				}
			}
		}

		//月视图 显示日历上方月
		holder.mTVIndicatorDateParent.setText(calendarItem.getIndicatorDateParent());

		//item点击事件
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (calendarItem.isAfterToday()) {
					ToastUtil.longToast(R.string.toast_after_today);
				} else {
					if (calendarPagerAdapter != null) {
						calendarPagerAdapter.setSelectedDayIndex(calendarItem.getCalendar());
					}
					if (onCalendarItemClickListener != null) {
						onCalendarItemClickListener.onClickDay(calendarItem);
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * An empty date is never selected. Otherwise the selected day is the start calendar advanced
	 * by the selected index, formatted yyyyMMdd, so only a showDate in that form can match.
	 */
	public boolean isSelectedDay(String showDate) {
		if(TextUtils.isEmpty(showDate)) {
			return false;
		}
		Calendar selectedDayCal = DateUtil.getStartCalendar();
		selectedDayCal.add(Calendar.DAY_OF_YEAR, CalendarPagerAdapter.getSelectedDayIndex());
		String selectedDayStr = DateUtil.format(selectedDayCal.getTime(), "yyyyMMdd");
		return selectedDayStr.equals(showDate);
	}

	/**
	 * Returns null for a null month. The passed Calendar is modified and ends one day past the
	 * last cell.
	 */
	public static List<CalendarItem> createMonthData(Calendar month) {
		if (month == null) {
			return null;
		}

		// 把 calendar 设置为本月的第一天
		month.set(Calendar.DAY_OF_MONTH, month.getActualMinimum(Calendar.DAY_OF_MONTH));
		
		// 保存初始值
		final long currentMillis = month.getTimeInMillis();
		
		List<CalendarItem> rtnList = new ArrayList<CalendarItem>();
		// 当月第一天是星期几
		int dayOfWeek = month.get(Calendar.DAY_OF_WEEK);
		
		// DAY_OF_WEEK counts Sunday as 1, so first is how many days before day 1 the grid begins,
		// as a non-positive offset; e.g. a month starting Wednesday (4) gives first = -3.
		int first = 1 - dayOfWeek;

		// 当月的最后一天
		int last = month.getActualMaximum(Calendar.DAY_OF_MONTH);

		// 最后一天是星期几
		month.set(Calendar.DAY_OF_MONTH, last);
		int lastDayOfWeek = month.get(Calendar.DAY_OF_WEEK);

		// 计算出所有界面需要显示的天数
		int total = last + (7 - lastDayOfWeek) - first;
		
		
		// 重新设置为当前欲显示月份
		month.setTimeInMillis(currentMillis);
		
		month.add(Calendar.DAY_OF_MONTH, first);
		
		for (int i = first; i < (first + total); i++) {

			CalendarItem item = new CalendarItem();
			boolean isThisMonth = true;
			// Offsets below 0 are days of the previous month, and offsets at or past last are days
			// of the next month; both are marked outside this month.
			if (i < 0 || (i + 1) > last) {
				isThisMonth = false;
			}
			item.setData(month.getTimeInMillis(), isThisMonth);
			month.add(Calendar.DAY_OF_MONTH, 1);
			rtnList.add(item);
		}
		return rtnList;
	}

	public void setOnCalendarItemClickListener(OnCalendarItemClickListener onCalendarItemClickListener) {
		this.onCalendarItemClickListener = onCalendarItemClickListener;
	}

	static class ViewHolder {
		@Bind(R.id.iv_bg)
		ImageView mIVBg;

		@Bind(R.id.tv_day)
		TextView mTVDay;

		@Bind(R.id.iv_indicator_dot)
		ImageView mIVIndicatorDot;

		@Bind(R.id.tv_indicator_date_parent)
		TextView mTVIndicatorDateParent;

		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
